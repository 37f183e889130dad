// Stand-in for the accelerator framework: the type of a plug-in's stats reporter.
package com.tencent.mna.core.report;

public interface StatsReporter {
}
