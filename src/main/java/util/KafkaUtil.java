package util;

import java.util.Map;
import java.util.Properties;

import org.apache.flink.api.common.serialization.SimpleStringSchema;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaConsumer;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaProducer;

/**
 * @Describe : Kafka 消费端与生产端工具类
 */
public class KafkaUtil {

    /** Reads the topic as text; the map holds the Kafka consumer's settings. */
    public static FlinkKafkaConsumer<String> createConsumer(String topic, Map<String, String> map) {
        return new FlinkKafkaConsumer<>(topic, new SimpleStringSchema(), toProperties(map));
    }

    /** Writes text to the topic; the map holds the Kafka producer's settings. */
    public static FlinkKafkaProducer<String> createProducer(String topic, Map<String, String> map) {
        return new FlinkKafkaProducer<>(topic, new SimpleStringSchema(), toProperties(map));
    }

    private static Properties toProperties(Map<String, String> map) {
        Properties properties = new Properties();
        properties.putAll(map);
        return properties;
    }
}
