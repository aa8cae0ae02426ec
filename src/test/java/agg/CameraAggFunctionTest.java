/*
 * Tests CameraAggFunction directly, with no Flink runtime. fill builds an accumulator through
 * createAccumulator followed by one add per speed. The tests then check the fields that getResult
 * returns, including after merge.
 */
package agg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pojo.CameraDataAccumulator;
import pojo.CameraDataDto;
import pojo.CameraDataOutDto;

class CameraAggFunctionTest {

    private final CameraAggFunction function = new CameraAggFunction();

    /**
     * The road section is derived from the line, so the tests can tell which record set the
     * section.
     */
    private static CameraDataDto record(String camera, String line, String time, Double speed) {
        CameraDataDto dto = new CameraDataDto();
        dto.setCamera(camera);
        dto.setLine(line);
        dto.setRoadSectionCode("R-" + line);
        dto.setTime(time);
        dto.setSpeed(speed);
        return dto;
    }

    /**
     * Every record shares one timestamp, and a speed may be null, which still adds to the count.
     */
    private CameraDataAccumulator fill(String camera, String line, Double... speeds) {
        CameraDataAccumulator accumulator = function.createAccumulator();
        for (Double speed : speeds) {
            function.add(record(camera, line, "2026-12-18 10:37:45", speed), accumulator);
        }
        return accumulator;
    }

    @Test
    void speedsOutsideBoundsAreCountedButNotAveraged() {
        // 0.0, 180.0 and null each add to the count of 4, but only 30.0 enters the average.
        CameraDataOutDto out = function.getResult(fill("C1", "L1", 0.0, 180.0, null, 30.0));
        assertEquals(4, out.getCount());
        assertEquals(30.0, out.getAvgSpeed());
    }

    @Test
    void firstRecordFixesLineAndAnotherCameraThrows() {
        CameraDataAccumulator accumulator = fill("C1", "L1", 50.0);
        // A later record with a different line leaves the line L1 and section R-L1 from the first
        // record, while a record from a different camera makes add throw.
        function.add(record("C1", "L9", "2026-12-18 10:37:50", 50.0), accumulator);
        CameraDataOutDto out = function.getResult(accumulator);
        assertEquals("L1", out.getLine());
        assertEquals("R-L1", out.getRoadSectionCode());
        assertThrows(RuntimeException.class,
                () -> function.add(record("C2", "L1", "2026-12-18 10:37:50", 50.0), accumulator));
    }

    @Test
    void averageRoundsHalfUpAndGivesTpi() {
        // (44.0 + 44.25) / 2 = 44.125 rounds half up to 44.13, which gives a tpi of 2.64. A speed
        // of 60 gives 0.0, and a null-only sample gives 10.0.
        CameraDataOutDto out = function.getResult(fill("C1", "L1", 44.0, 44.25));
        assertEquals(44.13, out.getAvgSpeed());
        assertEquals(2.64, out.getTpi());
        assertEquals(0.0, function.getResult(fill("C1", "L1", 60.0)).getTpi());
        assertEquals(10.0, function.getResult(fill("C1", "L1", (Double) null)).getTpi());
    }

    @Test
    void mergeKeepsEverySample() {
        // The four samples are counted, but 200 is left out of the average, so it is (30 + 60 +
        // 90) / 3 = 60.0. The camera and line come from the first accumulator.
        CameraDataOutDto out = function.getResult(
                function.merge(fill("C1", "L1", 30.0, 200.0), fill("C1", "L2", 60.0, 90.0)));
        assertEquals(4, out.getCount());
        assertEquals(60.0, out.getAvgSpeed());
        assertEquals("C1", out.getCameraCode());
        assertEquals("L1", out.getLine());
    }
}
