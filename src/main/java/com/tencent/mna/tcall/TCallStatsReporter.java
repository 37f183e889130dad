package com.tencent.mna.tcall;

import com.tencent.mna.core.report.StatsReporter;

/**
 * TCall加速器的统计上报器
 */
public class TCallStatsReporter implements StatsReporter {
}
