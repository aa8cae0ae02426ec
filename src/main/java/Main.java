/*
 * Reads JSON camera records from one Kafka topic and turns each into a CameraDataDto, dropping
 * records without a line value. It groups the records per camera into one-minute event-time
 * windows and serializes each window's summary to JSON for a second Kafka topic. Event time comes
 * from each record's time string. Command-line settings are parsed once and passed to both the
 * consumer and producer factories.
 */
import agg.CameraAggFunction;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.Objects;

import org.apache.flink.api.common.eventtime.WatermarkStrategy;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.windowing.assigners.TumblingEventTimeWindows;
import org.apache.flink.streaming.api.windowing.time.Time;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaConsumer;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaProducer;

import pojo.CameraDataDto;

import util.ArgsUtil;
import util.DateUtil;
import util.JsonUtil;
import util.KafkaUtil;

/**
 * @Describe : 主函数类
 */
public class Main {

    public static final String CONSUMER_TOPIC = "bysd-camera-data-converted";
    public static final String SEND_TOPIC = "bysd-camera-one-minute-data-store";
    public static final String KAFKA_SINK_NAME = "bysd-camera-one-minute-data-kafka-sink";
    public static final String FLINK_EXECUTE_NAME = "bysd-flink-camera-one-minute-data";

    public static void main(String[] args) throws Exception {
        Map<String, String> map = ArgsUtil.parse(args);
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        // 创建消费端 topic=bysd-camera-data-converted
        FlinkKafkaConsumer<String> consumer = KafkaUtil.createConsumer(CONSUMER_TOPIC, map);
        // 水位线策略，允许乱序事件最大容忍时间是30S
        WatermarkStrategy<CameraDataDto> watermarkStrategy = WatermarkStrategy
                .<CameraDataDto>forBoundedOutOfOrderness(Duration.ofSeconds(30))
                .withTimestampAssigner((element, recordTimestamp) -> {
                    // A time string that does not match DateUtil.FORMATTER makes the parse throw
                    // DateTimeParseException inside the timestamp assigner.
                    LocalDateTime localDateTime = LocalDateTime.parse(element.getTime(), DateUtil.FORMATTER);
                    // The parsed local time is read in the JVM's default zone. The same string
                    // therefore maps to different instants on hosts with different zones, and
                    // window minutes follow that zone.
                    return localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                });
        // 创建生产端 topic=bysd-camera-one-minute-data-store
        FlinkKafkaProducer<String> producer = KafkaUtil.createProducer(SEND_TOPIC, map);
        /* 数据消费端、转换、水位线、分组、窗口、数据聚合处理、过滤、生产端 */
        SingleOutputStreamOperator<String> outputStreamOperator = env
                .addSource(consumer)
                .map(value -> JsonUtil.deserialize(value, CameraDataDto.class))
                .filter(value -> Objects.nonNull(value.getLine()))
                .assignTimestampsAndWatermarks(watermarkStrategy)
                .keyBy(CameraDataDto::getCamera)
                .window(TumblingEventTimeWindows.of(Time.minutes(1)))
                .aggregate(new CameraAggFunction())
                .filter(Objects::nonNull)
                .map(JsonUtil::serialize);
        // 数据汇处理使用定义的 KAFKA_SINK_NAME
        outputStreamOperator.addSink(producer).name(KAFKA_SINK_NAME);
        // The chain above only builds the job graph. Nothing is consumed or produced until this
        // call submits it under the job name.
        env.execute(FLINK_EXECUTE_NAME);
    }
}
