// Stand-in for the accelerator framework: a plug-in hands the framework its accelerator and its stats reporter.
package com.tencent.mna.vendor;

import com.tencent.mna.core.accel.Accelerator;
import com.tencent.mna.core.report.StatsReporter;

public interface IAcceleratorProvider {
    Accelerator getAccelerator();

    StatsReporter getStatsReporter();
}
