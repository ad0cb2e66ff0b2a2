package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Frequency control from the global config: at most freqAdIdCeil loads of one code id within
 * freqTime seconds, and, for the crowds in fillAudience, a fillSkipRate percent chance to skip a
 * load that has no price. A zero setting turns its check off.
 */
public final class AdFrequencyController {

    /** 超过代码位频次上限 */
    static final int LIMIT_FREQUENCY = 1;
    /** 命中填充跳过策略 */
    static final int LIMIT_FILL_SKIP = 2;

    /**
     * Guarded by the class lock. There is one deque per code id ever recorded, and old times are
     * dropped only inside check.
     */
    private static final Map<String, Deque<Long>> LOAD_TIMES = new HashMap<>();
    private static final Random RANDOM = new Random();

    private static int freqTime;
    private static int freqAdIdCeil;
    private static int fillSkipRate;
    private static List<String> fillAudience;

    private AdFrequencyController() {
    }

    public static synchronized void updateConfig(int time, int adIdCeil, int skipRate, List<String> audience) {
        freqTime = time;
        freqAdIdCeil = adIdCeil;
        fillSkipRate = skipRate;
        fillAudience = audience;
    }

    /**
     * @return 0 when the load may go on, else the limit type
     */
    static synchronized int check(String positionId, String crowdId, boolean noPrice) {
        if (freqTime > 0 && freqAdIdCeil > 0 && positionId != null) {
            Deque<Long> times = LOAD_TIMES.get(positionId);
            // A code id with no recorded loads is never frequency-limited.
            if (times != null) {
                // For example, with freqTime 60, loads older than 60000 ms are dropped before
                // counting.
                long from = System.currentTimeMillis() - freqTime * 1000L;
                while (!times.isEmpty() && times.peekFirst() < from) {
                    times.pollFirst();
                }
                // For example, a ceiling of 3 with 3 loads in the window blocks the 4th.
                if (times.size() >= freqAdIdCeil) {
                    return LIMIT_FREQUENCY;
                }
            }
        }
        if (noPrice && fillSkipRate > 0 && fillAudience != null && crowdId != null
                && fillAudience.contains(crowdId) && RANDOM.nextInt(100) < fillSkipRate) {
            return LIMIT_FILL_SKIP;
        }
        return 0;
    }

    /**
     * Only loads recorded here count toward the ceiling. check itself records nothing.
     */
    static synchronized void recordLoad(String positionId) {
        if (positionId == null) {
            return;
        }
        Deque<Long> times = LOAD_TIMES.get(positionId);
        if (times == null) {
            times = new ArrayDeque<>();
            LOAD_TIMES.put(positionId, times);
        }
        times.addLast(System.currentTimeMillis());
    }
}
