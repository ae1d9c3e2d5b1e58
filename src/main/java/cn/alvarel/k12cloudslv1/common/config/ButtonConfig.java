/*
 * Exposes the shared progress-state label array under a config name; it is the same array object,
 * not a copy.
 */
package cn.alvarel.k12cloudslv1.common.config;

import cn.alvarel.k12cloudslv1.common.Flags;

/**
 * Settings of the progress buttons: the label of each state, the same table the list screens hand
 * to CProgressButton (Flags.LabelTable.labels).
 */
public class ButtonConfig {
    public static final String[] PROGRESS_STATES = Flags.LabelTable.labels;
}
