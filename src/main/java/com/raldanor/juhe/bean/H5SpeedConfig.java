/*
 * Plain holder for a max and min double and an int status, with a getter and setter for each;
 * nothing checks min against max, and all three default to zero.
 */
package com.raldanor.juhe.bean;

public class H5SpeedConfig {

    private double max;

    private double min;

    private int status;

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    public int getStatus() {
        return status;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
