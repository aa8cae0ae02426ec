/*
 * Holds one camera's windowed result: average speed, sample count, window-start time text, hour
 * and tpi.
 */
package pojo;

import lombok.Data;

/**
 * @Describe : 摄像头一分钟聚合结果实体
 */
@Data
public class CameraDataOutDto {
    private String cameraCode;
    private String line;
    private String roadSectionCode;
    private Double avgSpeed;
    private Integer count;
    private String time;
    private Integer hour;
    private Double tpi;
}
