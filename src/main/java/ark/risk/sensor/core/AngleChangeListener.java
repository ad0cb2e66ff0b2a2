package ark.risk.sensor.core;

/**
 * Told when the device turned noticeably on any axis; offsets in degrees.
 */
public interface AngleChangeListener {
    /**
     * One signed offset in whole degrees per axis, measured since the last report.
     */
    void onAngleXChanged(int angleXOffset, int angleYOffset, int angleZOffset);
}
