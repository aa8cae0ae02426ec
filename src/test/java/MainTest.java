/*
 * Runs the whole job end to end against a local Kafka broker. Main runs in a daemon thread while
 * the test writes six records for two cameras, tagged with a per-run id, to Main.CONSUMER_TOPIC.
 * It then reads Main.SEND_TOPIC until two results containing that id arrive or 120 seconds pass.
 * Finally it compares those results as text with the expected JSON.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;

import util.DateUtil;

/** Needs the local broker of kafka/kafka.sh. */
class MainTest {

    /**
     * The line placeholder is left unquoted so that a row can send a JSON null line as well as a
     * quoted string.
     */
    private static final String IN = "{\"camera\":\"%s\",\"line\":%s,\"roadSectionCode\":\"R\",\"time\":\"%s\",\"speed\":%s}";
    private static final String OUT = "{\"cameraCode\":\"%s\",\"line\":\"%s\",\"roadSectionCode\":\"R\","
            + "\"avgSpeed\":%s,\"count\":%s,\"time\":\"%s\",\"hour\":%s,\"tpi\":%s}";

    @Test
    void oneResultPerCameraAndMinute() throws Exception {
        // The run id goes into both camera codes and both group ids, so each run reads from the
        // earliest offset and still keeps only its own results.
        String run = Long.toString(System.nanoTime()), a = "A" + run, b = "B" + run;
        Thread job = new Thread(() -> {
            try {
                Main.main(new String[] {"--bootstrap.servers", "localhost:9092", "--group.id", run,
                        "--auto.offset.reset", "earliest"});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // As a daemon, the endless job thread does not keep the JVM alive after the test finishes.
        job.setDaemon(true);
        job.start();
        // One event-time minute per wall-clock second, so this run's window lies after the
        // records of every earlier run, which the job reads too.
        LocalDateTime minute = LocalDateTime.of(2000, 1, 1, 0, 0).plusMinutes(System.currentTimeMillis() / 1000);
        Map<String, Object> config = Map.of("bootstrap.servers", "localhost:9092", "group.id", "test" + run,
                "auto.offset.reset", "earliest");
        // Each row holds the camera, the line as JSON, the seconds after the minute, and the
        // speed; the row at second 91 falls in the following minute.
        String[][] records = {{a, "\"L1\"", "5", "40"}, {b, "\"L2\"", "10", "70"}, {b, "null", "20", "10"},
                {a, "\"L1\"", "45", "50"}, {a, "\"L1\"", "50", "200"}, {a, "\"L1\"", "91", "30"}};
        try (KafkaProducer<String, String> producer =
                     new KafkaProducer<>(config, new StringSerializer(), new StringSerializer())) {
            for (String[] r : records) {
                String time = DateUtil.FORMATTER.format(minute.plusSeconds(Long.parseLong(r[2])));
                producer.send(new ProducerRecord<>(Main.CONSUMER_TOPIC, String.format(IN, r[0], r[1], time, r[3])));
            }
        }
        Set<String> results = new TreeSet<>();
        try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(Set.of(Main.SEND_TOPIC));
            long deadline = System.currentTimeMillis() + 120_000;
            // The TreeSet drops duplicate deliveries and makes the final comparison independent of
            // arrival order.
            while (results.size() < 2 && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    if (record.value().contains(run)) {
                        results.add(record.value());
                    }
                }
            }
        }
        String time = DateUtil.FORMATTER.format(minute);
        // Camera A expects an average of 45.0 from 40 and 50 with a count of 3, because 200 is
        // counted but not averaged, and a tpi of 2.5. Camera B expects 70.0 with a count of 1, so
        // its null-line row is not part of that result. Both use the window-start time.
        assertEquals(new TreeSet<>(Set.of(String.format(OUT, a, "L1", 45.0, 3, time, minute.getHour(), 2.5),
                String.format(OUT, b, "L2", 70.0, 1, time, minute.getHour(), 0.0))), results);
    }
}
