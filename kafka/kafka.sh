#!/usr/bin/env bash
# The local Kafka broker: the real Apache Kafka (kafka/pom.xml), one KRaft node on localhost:9092.
#   kafka/kafka.sh start     fresh data dir under kafka/target, waits until it answers, creates both topics
#   kafka/kafka.sh stop      stops it by its pid
#   kafka/kafka.sh produce   JSON lines from standard input to bysd-camera-data-converted
#   kafka/kafka.sh consume   prints bysd-camera-one-minute-data-store from the beginning
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
[ -s target/classpath.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
run() { java -cp "$(cat target/classpath.txt)" "$@"; }
case "${1:-}" in
start)
    rm -rf target/data
    cat > target/server.properties <<CONF
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9093
listeners=PLAINTEXT://localhost:9092,CONTROLLER://localhost:9093
controller.listener.names=CONTROLLER
log.dirs=$PWD/target/data
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
CONF
    run kafka.tools.StorageTool format -t "$(run kafka.tools.StorageTool random-uuid)" -c target/server.properties
    java -cp "$(cat target/classpath.txt)" kafka.Kafka target/server.properties > target/kafka.log 2>&1 &
    echo $! > target/kafka.pid
    for _ in $(seq 60); do (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null && break; sleep 1; done
    for topic in bysd-camera-data-converted bysd-camera-one-minute-data-store; do
        run org.apache.kafka.tools.TopicCommand --bootstrap-server localhost:9092 --create --if-not-exists --topic $topic --partitions 1
    done ;;
stop)
    pid=$(cat target/kafka.pid); kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 1; done ;;
produce)
    run org.apache.kafka.tools.ConsoleProducer --bootstrap-server localhost:9092 --topic bysd-camera-data-converted ;;
consume)
    run org.apache.kafka.tools.consumer.ConsoleConsumer --bootstrap-server localhost:9092 --topic bysd-camera-one-minute-data-store --from-beginning ;;
*)
    echo "usage: $0 start|stop|produce|consume" >&2; exit 2 ;;
esac
