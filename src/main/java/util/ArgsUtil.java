package util;

import java.util.Map;

import org.apache.flink.api.java.utils.ParameterTool;

/**
 * @Describe : 启动参数解析工具类
 */
public class ArgsUtil {

    /** {@code --key value} pairs to a map of key to value. */
    public static Map<String, String> parse(String[] args) {
        return ParameterTool.fromArgs(args).toMap();
    }
}
