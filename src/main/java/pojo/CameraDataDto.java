package pojo;

import lombok.Data;

/**
 * @Describe : 摄像头数据输入实体
 */
@Data
public class CameraDataDto {
    private String camera;
    private String line;
    private String roadSectionCode;
    /** Text in util.DateUtil.FORMATTER, e.g. 2026-12-18 10:37:05. */
    private String time;
    /** May be null. */
    private Double speed;
}
