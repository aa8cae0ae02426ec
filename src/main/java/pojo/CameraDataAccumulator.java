package pojo;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.LongAdder;

import lombok.Data;

/**
 * @Describe : 摄像头数据聚合累加器
 */
@Data
public class CameraDataAccumulator {
    private String code;
    private String line;
    private String roadSectionCode;
    private LocalDateTime localDateTime;
    // A new accumulator already holds an empty list and adder: CameraAggFunction.merge adds to them.
    private List<Double> speedList = new ArrayList<>();
    private LongAdder countAdder = new LongAdder();
}
