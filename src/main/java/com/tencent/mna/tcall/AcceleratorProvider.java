/*
 * Supplies the TCall accelerator and its stats reporter through the vendor provider interface;
 * both are built once here and the same instances are returned by every getter.
 */
package com.tencent.mna.tcall;

import com.tencent.mna.core.accel.Accelerator;
import com.tencent.mna.core.report.StatsReporter;
import com.tencent.mna.vendor.IAcceleratorProvider;

/**
 * 加速器实例提供器，提供加速器专属的SDK
 */
public class AcceleratorProvider implements IAcceleratorProvider {
    private Accelerator accelerator;
    private StatsReporter stats;

    /**
     * Both objects are created eagerly, so constructing the provider already constructs the
     * accelerator.
     */
    public AcceleratorProvider() {
        this.accelerator = new TCallAccelerator();
        this.stats = new TCallStatsReporter();
    }

    @Override
    public Accelerator getAccelerator() {
        return this.accelerator;
    }

    @Override
    public StatsReporter getStatsReporter() {
        return this.stats;
    }
}
