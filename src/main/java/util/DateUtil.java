/*
 * Shares the one date-time text format that input records and results use.
 */
package util;

import java.time.format.DateTimeFormatter;

/**
 * @Describe : 日期时间工具类
 */
public class DateUtil {

    public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
}
