package com.melsatra.insta360.dashboard;

/**
 * A one-dimensional Kalman filter over position and velocity, for smoothing a GPS coordinate.
 * The process noise comes from random acceleration of the given size over each time step.
 */
public class KalmanFilter {

    private final double mTimeStep;
    private final double mNoise;
    private double mPosition;
    private double mVelocity;
    // covariance [[p00, p01], [p01, p11]]
    private double mP00, mP01, mP11;

    public KalmanFilter(double timeStep, double noise) {
        mTimeStep = timeStep;
        mNoise = noise;
    }

    public void setState(double position, double velocity, double accuracy) {
        mPosition = position;
        mVelocity = velocity;
        double variance = accuracy * accuracy;
        mP00 = variance;
        mP01 = 0;
        mP11 = variance;
    }

    /**
     * Moves the state one time step ahead with the given acceleration.
     */
    public void predict(double acceleration) {
        double dt = mTimeStep;
        mPosition += mVelocity * dt + 0.5 * acceleration * dt * dt;
        mVelocity += acceleration * dt;
        double q = mNoise * mNoise;
        double p00 = mP00 + dt * (2 * mP01 + dt * mP11) + q * dt * dt * dt * dt / 4;
        double p01 = mP01 + dt * mP11 + q * dt * dt * dt / 2;
        double p11 = mP11 + q * dt * dt;
        mP00 = p00;
        mP01 = p01;
        mP11 = p11;
    }

    /**
     * Takes in a measured position with its accuracy (standard deviation).
     */
    public void update(double measurement, double accuracy) {
        double s = mP00 + accuracy * accuracy;
        double k0 = mP00 / s;
        double k1 = mP01 / s;
        double residual = measurement - mPosition;
        mPosition += k0 * residual;
        mVelocity += k1 * residual;
        double p00 = (1 - k0) * mP00;
        double p01 = (1 - k0) * mP01;
        double p11 = mP11 - k1 * mP01;
        mP00 = p00;
        mP01 = p01;
        mP11 = p11;
    }

    public double getPosition() {
        return mPosition;
    }

    public double getVelocity() {
        return mVelocity;
    }
}
