/*
 * Folds one camera's records in a window into an accumulator that holds the camera's code, line
 * and road section, the record minute, a count of all records and a list of plausible speeds.
 * getResult turns the accumulator into one summary with the average speed, the count and a
 * congestion index. add takes the identity fields from the first record and rejects records whose
 * camera code differs. merge combines two accumulators' counts and speed lists.
 */
package agg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.concurrent.atomic.LongAdder;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.common.functions.AggregateFunction;

import pojo.CameraDataAccumulator;
import pojo.CameraDataDto;
import pojo.CameraDataOutDto;

import util.DateUtil;

/**
 * @Describe : 自定义聚合处理函数
 */
public class CameraAggFunction implements AggregateFunction<CameraDataDto, CameraDataAccumulator, CameraDataOutDto> {
    @Override
    public CameraDataAccumulator createAccumulator() {
        // A fresh accumulator has a blank code, which add uses to detect its first record. The
        // value 1000 is only the speed list's initial capacity.
        CameraDataAccumulator accumulator = new CameraDataAccumulator();
        accumulator.setCountAdder(new LongAdder());
        accumulator.setSpeedList(new ArrayList<>(1000));
        return accumulator;
    }

    @Override
    public CameraDataAccumulator add(CameraDataDto cameraDataDto, CameraDataAccumulator cameraDataAccumulator) {
        String cameraCode = cameraDataDto.getCamera();
        String code = cameraDataAccumulator.getCode();
        // Main keys the stream by camera, so every record reaching one accumulator is expected to
        // share the code set by the first. A different code raises a RuntimeException.
        if (StringUtils.isBlank(code)) {
            cameraDataAccumulator.setCode(cameraCode);
            cameraDataAccumulator.setLine(cameraDataDto.getLine());
            cameraDataAccumulator.setRoadSectionCode(cameraDataDto.getRoadSectionCode());
        } else if (!code.equals(cameraCode)) {
            throw new RuntimeException("cameraDataAccumulator code not equals cameraCode");
        }
        // The time is truncated to the whole minute, so 12:34:56 becomes 12:34:00. Each call
        // overwrites it, so the last record added sets the value.
        LocalDateTime localDateTime = LocalDateTime.parse(cameraDataDto.getTime(), DateUtil.FORMATTER);
        cameraDataAccumulator.setLocalDateTime(LocalDateTime
                .of(localDateTime.toLocalDate(), LocalTime.of(localDateTime.getHour(), localDateTime.getMinute(), 0)));
        Double speed = cameraDataDto.getSpeed();
        // Only finite speeds strictly between 0 and 180 are averaged. Every record is still
        // counted below, so the count can exceed the number of speeds used.
        if (Objects.nonNull(speed)
                && !Double.isNaN(speed)
                && !Double.isInfinite(speed)
                && Double.compare(speed, 0.0) > 0
                && Double.compare(speed, 180.0) < 0
        ) {
            cameraDataAccumulator.getSpeedList().add(speed);
        }
        cameraDataAccumulator.getCountAdder().add(1L);
        return cameraDataAccumulator;
    }

    @Override
    public CameraDataOutDto getResult(CameraDataAccumulator cameraDataAccumulator) {
        CameraDataOutDto cameraDataOutDto = new CameraDataOutDto();
        final OptionalDouble average = cameraDataAccumulator.getSpeedList().stream().mapToDouble(d -> d).average();
        cameraDataOutDto.setCameraCode(cameraDataAccumulator.getCode());
        cameraDataOutDto.setLine(cameraDataAccumulator.getLine());
        cameraDataOutDto.setRoadSectionCode(cameraDataAccumulator.getRoadSectionCode());
        if (average.isPresent()) {
            // Speeds 50.0 and 55.555 average 52.7775, which rounds HALF_UP to 52.78.
            cameraDataOutDto.setAvgSpeed(BigDecimal.valueOf(average.getAsDouble())
                    .setScale(2, RoundingMode.HALF_UP).doubleValue());
        } else {
            // With no valid speed the average is 0.0, which gives the maximum tpi of 10.0.
            cameraDataOutDto.setAvgSpeed(0.0);
        }
        cameraDataOutDto.setCount(cameraDataAccumulator.getCountAdder().intValue());
        final LocalDateTime localDateTime = cameraDataAccumulator.getLocalDateTime();
        cameraDataOutDto.setTime(DateUtil.FORMATTER.format(localDateTime));
        cameraDataOutDto.setHour(localDateTime.getHour());
        // tpi uses the already-rounded average. It is 0 at 60 or above, otherwise (1 - avg/60) *
        // 10; for example, avg 30 gives 5.0 and avg 45 gives 2.5.
        double tpi = (cameraDataOutDto.getAvgSpeed() >= 60.0)
                ? 0.0
                : (1.0 - (cameraDataOutDto.getAvgSpeed()/60.0)) * 10;
        cameraDataOutDto.setTpi(BigDecimal.valueOf(tpi)
                .setScale(2, RoundingMode.HALF_UP).doubleValue());
        return cameraDataOutDto;
    }

    @Override
    public CameraDataAccumulator merge(CameraDataAccumulator acc1, CameraDataAccumulator acc2) {
        CameraDataAccumulator accumulator = new CameraDataAccumulator();
        // Code, minute, line and road section come from acc1 alone. acc2 contributes only its
        // count and speeds.
        accumulator.setCode(acc1.getCode());
        accumulator.setLocalDateTime(acc1.getLocalDateTime());
        accumulator.setLine(acc1.getLine());
        accumulator.setRoadSectionCode(acc1.getRoadSectionCode());
        long count1 = acc1.getCountAdder().longValue();
        long count2 = acc2.getCountAdder().longValue();
        accumulator.getCountAdder().add(count1 + count2);
        accumulator.getSpeedList().addAll(acc1.getSpeedList());
        accumulator.getSpeedList().addAll(acc2.getSpeedList());
        return accumulator;
    }
}
