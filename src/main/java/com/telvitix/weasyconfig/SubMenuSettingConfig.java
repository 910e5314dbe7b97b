/*
 * Builds a lookup table once, when the class is initialized, that maps a setting key string to the
 * ordered list of SubMenuSetting choices for that key. The table is exposed through a public
 * static map and a one-line get helper. In every list, each entry repeats its map key as the first
 * constructor argument, followed by an integer and one or two booleans. Callers read a list by
 * key. There is no other state, and the only ordering need is class initialization, which the JVM
 * performs on first access to SettingConfig or get.
 */
package com.telvitix.weasyconfig;

import com.telvitix.weasyconfig.data.bean.SubMenuSetting;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Has only static members, so it is used without an instance. Its data does not change after
 * initialization unless outside code writes to the public map.
 */
public class SubMenuSettingConfig {
    /**
     * Filled by an instance initializer block on an anonymous HashMap subclass, which runs within
     * this static field initializer, so the whole table exists before any caller can read the
     * field. The field is public and not final: assigning a new map, or calling put or remove on
     * this one, changes what every later get call returns. Each value comes from Arrays.asList, a
     * fixed-size list, so set on an element works but add or remove throws
     * UnsupportedOperationException. A key put twice would keep only the last list, so keys must
     * stay distinct.
     */
    public static HashMap<String, List<SubMenuSetting>> SettingConfig = new HashMap<String, List<SubMenuSetting>>() {{
        // The only list here that mixes the two constructors. Entries 0 to 2 pass three arguments,
        // while entries 3 to 5 pass a fourth argument, true. Keep that split when editing unless
        // the extra flag's handling in SubMenuSetting is checked first. The integers run from 0 to
        // 5, so list index and integer match: get("input_range").get(4) is the entry built with 4.
        put("input_range", Arrays.asList(
                new SubMenuSetting("input_range", 0, true),
                new SubMenuSetting("input_range", 1, true),
                new SubMenuSetting("input_range", 2, true),
                new SubMenuSetting("input_range", 3, true, true),
                new SubMenuSetting("input_range", 4, true, true),
                new SubMenuSetting("input_range", 5, true, true)
        ));
        // Two entries, 0 and 1, both with the third argument true. This is the same shape as
        // flow_unit and the detect_mode lists further down.
        put("app_mode", Arrays.asList(
                new SubMenuSetting("app_mode", 0, true),
                new SubMenuSetting("app_mode", 1, true)
        ));
        // The third argument varies within this list: entry 0 passes true, and entries 1 and 2
        // pass false. Code iterating these entries cannot assume the flag is the same across a
        // whole key.
        put("netsign_cor", Arrays.asList(
                new SubMenuSetting("netsign_cor", 0, true),
                new SubMenuSetting("netsign_cor", 1, false),
                new SubMenuSetting("netsign_cor", 2, false)
        ));
        // Ten entries, integers 0 through 9, with the third argument true throughout. Index i in
        // the list holds the entry built with i.
        put("digit_filter", Arrays.asList(
                new SubMenuSetting("digit_filter", 0, true),
                new SubMenuSetting("digit_filter", 1, true),
                new SubMenuSetting("digit_filter", 2, true),
                new SubMenuSetting("digit_filter", 3, true),
                new SubMenuSetting("digit_filter", 4, true),
                new SubMenuSetting("digit_filter", 5, true),
                new SubMenuSetting("digit_filter", 6, true),
                new SubMenuSetting("digit_filter", 7, true),
                new SubMenuSetting("digit_filter", 8, true),
                new SubMenuSetting("digit_filter", 9, true)
        ));
        // Same size and integer span as digit_filter, 0 through 9, but every entry passes false as
        // the third argument.
        put("sample_range", Arrays.asList(
                new SubMenuSetting("sample_range", 0, false),
                new SubMenuSetting("sample_range", 1, false),
                new SubMenuSetting("sample_range", 2, false),
                new SubMenuSetting("sample_range", 3, false),
                new SubMenuSetting("sample_range", 4, false),
                new SubMenuSetting("sample_range", 5, false),
                new SubMenuSetting("sample_range", 6, false),
                new SubMenuSetting("sample_range", 7, false),
                new SubMenuSetting("sample_range", 8, false),
                new SubMenuSetting("sample_range", 9, false)
        ));
        // Four entries, integers 0 to 3, each with false; list index equals the integer.
        put("weight_unit", Arrays.asList(
                new SubMenuSetting("weight_unit", 0, false),
                new SubMenuSetting("weight_unit", 1, false),
                new SubMenuSetting("weight_unit", 2, false),
                new SubMenuSetting("weight_unit", 3, false)
        ));
        // Five entries, integers 0 to 4, each with false; list index equals the integer.
        put("weight_decimal", Arrays.asList(
                new SubMenuSetting("weight_decimal", 0, false),
                new SubMenuSetting("weight_decimal", 1, false),
                new SubMenuSetting("weight_decimal", 2, false),
                new SubMenuSetting("weight_decimal", 3, false),
                new SubMenuSetting("weight_decimal", 4, false)
        ));
        // The only list whose integers are not consecutive from 0: they run 1, 2, 5, 10, 20, 50,
        // 100, 200, 500. List position and integer therefore differ; for example, index 0 holds 1
        // and index 3 holds 10. A lookup by value must search the entries rather than use the
        // integer as an index. get("weight_division").get(10) throws IndexOutOfBoundsException,
        // because the list has nine entries.
        put("weight_division", Arrays.asList(
                new SubMenuSetting("weight_division", 1, false),
                new SubMenuSetting("weight_division", 2, false),
                new SubMenuSetting("weight_division", 5, false),
                new SubMenuSetting("weight_division", 10, false),
                new SubMenuSetting("weight_division", 20, false),
                new SubMenuSetting("weight_division", 50, false),
                new SubMenuSetting("weight_division", 100, false),
                new SubMenuSetting("weight_division", 200, false),
                new SubMenuSetting("weight_division", 500, false)
        ));
        // Two entries, 0 and 1, with true, matching the layout of app_mode.
        put("flow_unit", Arrays.asList(
                new SubMenuSetting("flow_unit", 0, true),
                new SubMenuSetting("flow_unit", 1, true)
        ));
        // The three input_port_N_func lists and the two input_export_N_func lists share one
        // layout: nine entries, integers 0 through 8, third argument false. Each key has its own
        // list object, so editing one leaves the others unchanged; a new choice must be added to
        // all five to keep them aligned.
        put("input_port_1_func", Arrays.asList(
                new SubMenuSetting("input_port_1_func", 0, false),
                new SubMenuSetting("input_port_1_func", 1, false),
                new SubMenuSetting("input_port_1_func", 2, false),
                new SubMenuSetting("input_port_1_func", 3, false),
                new SubMenuSetting("input_port_1_func", 4, false),
                new SubMenuSetting("input_port_1_func", 5, false),
                new SubMenuSetting("input_port_1_func", 6, false),
                new SubMenuSetting("input_port_1_func", 7, false),
                new SubMenuSetting("input_port_1_func", 8, false)
        ));
        // Same nine-entry layout as input_port_1_func, 0 through 8 with false, built as a separate
        // list.
        put("input_port_2_func", Arrays.asList(
                new SubMenuSetting("input_port_2_func", 0, false),
                new SubMenuSetting("input_port_2_func", 1, false),
                new SubMenuSetting("input_port_2_func", 2, false),
                new SubMenuSetting("input_port_2_func", 3, false),
                new SubMenuSetting("input_port_2_func", 4, false),
                new SubMenuSetting("input_port_2_func", 5, false),
                new SubMenuSetting("input_port_2_func", 6, false),
                new SubMenuSetting("input_port_2_func", 7, false),
                new SubMenuSetting("input_port_2_func", 8, false)
        ));
        // Same nine-entry layout, 0 through 8 with false, as a separate list for port 3.
        put("input_port_3_func", Arrays.asList(
                new SubMenuSetting("input_port_3_func", 0, false),
                new SubMenuSetting("input_port_3_func", 1, false),
                new SubMenuSetting("input_port_3_func", 2, false),
                new SubMenuSetting("input_port_3_func", 3, false),
                new SubMenuSetting("input_port_3_func", 4, false),
                new SubMenuSetting("input_port_3_func", 5, false),
                new SubMenuSetting("input_port_3_func", 6, false),
                new SubMenuSetting("input_port_3_func", 7, false),
                new SubMenuSetting("input_port_3_func", 8, false)
        ));
        // Same nine-entry layout as the input_port lists, 0 through 8 with false, keyed with
        // input_export instead of input_port.
        put("input_export_1_func", Arrays.asList(
                new SubMenuSetting("input_export_1_func", 0, false),
                new SubMenuSetting("input_export_1_func", 1, false),
                new SubMenuSetting("input_export_1_func", 2, false),
                new SubMenuSetting("input_export_1_func", 3, false),
                new SubMenuSetting("input_export_1_func", 4, false),
                new SubMenuSetting("input_export_1_func", 5, false),
                new SubMenuSetting("input_export_1_func", 6, false),
                new SubMenuSetting("input_export_1_func", 7, false),
                new SubMenuSetting("input_export_1_func", 8, false)
        ));
        // Same nine-entry layout, 0 through 8 with false, for export 2.
        put("input_export_2_func", Arrays.asList(
                new SubMenuSetting("input_export_2_func", 0, false),
                new SubMenuSetting("input_export_2_func", 1, false),
                new SubMenuSetting("input_export_2_func", 2, false),
                new SubMenuSetting("input_export_2_func", 3, false),
                new SubMenuSetting("input_export_2_func", 4, false),
                new SubMenuSetting("input_export_2_func", 5, false),
                new SubMenuSetting("input_export_2_func", 6, false),
                new SubMenuSetting("input_export_2_func", 7, false),
                new SubMenuSetting("input_export_2_func", 8, false)
        ));
        // Each of the five input detect_mode keys (ports 1 to 3 and exports 1 and 2) maps to two
        // entries, 0 and 1, both with true.
        put("input_port_1_detect_mode", Arrays.asList(
                new SubMenuSetting("input_port_1_detect_mode", 0, true),
                new SubMenuSetting("input_port_1_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, matching input_port_1_detect_mode.
        put("input_port_2_detect_mode", Arrays.asList(
                new SubMenuSetting("input_port_2_detect_mode", 0, true),
                new SubMenuSetting("input_port_2_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for port 3.
        put("input_port_3_detect_mode", Arrays.asList(
                new SubMenuSetting("input_port_3_detect_mode", 0, true),
                new SubMenuSetting("input_port_3_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true; the key uses input_export, not input_port.
        put("input_export_1_detect_mode", Arrays.asList(
                new SubMenuSetting("input_export_1_detect_mode", 0, true),
                new SubMenuSetting("input_export_1_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for export 2.
        put("input_export_2_detect_mode", Arrays.asList(
                new SubMenuSetting("input_export_2_detect_mode", 0, true),
                new SubMenuSetting("input_export_2_detect_mode", 1, true)
        ));
        // The output_port_N_func lists for ports 1 to 5 and the output_export_N_func lists for
        // exports 1 to 4 share one layout: fifteen entries, integers 0 through 14, third argument
        // false. That is six more entries than the input function lists, so an index valid for an
        // output list, such as 12, is out of range for an input list.
        put("output_port_1_func", Arrays.asList(
                new SubMenuSetting("output_port_1_func", 0, false),
                new SubMenuSetting("output_port_1_func", 1, false),
                new SubMenuSetting("output_port_1_func", 2, false),
                new SubMenuSetting("output_port_1_func", 3, false),
                new SubMenuSetting("output_port_1_func", 4, false),
                new SubMenuSetting("output_port_1_func", 5, false),
                new SubMenuSetting("output_port_1_func", 6, false),
                new SubMenuSetting("output_port_1_func", 7, false),
                new SubMenuSetting("output_port_1_func", 8, false),
                new SubMenuSetting("output_port_1_func", 9, false),
                new SubMenuSetting("output_port_1_func", 10, false),
                new SubMenuSetting("output_port_1_func", 11, false),
                new SubMenuSetting("output_port_1_func", 12, false),
                new SubMenuSetting("output_port_1_func", 13, false),
                new SubMenuSetting("output_port_1_func", 14, false)
        ));
        // Same fifteen-entry layout, 0 through 14 with false, for port 2.
        put("output_port_2_func", Arrays.asList(
                new SubMenuSetting("output_port_2_func", 0, false),
                new SubMenuSetting("output_port_2_func", 1, false),
                new SubMenuSetting("output_port_2_func", 2, false),
                new SubMenuSetting("output_port_2_func", 3, false),
                new SubMenuSetting("output_port_2_func", 4, false),
                new SubMenuSetting("output_port_2_func", 5, false),
                new SubMenuSetting("output_port_2_func", 6, false),
                new SubMenuSetting("output_port_2_func", 7, false),
                new SubMenuSetting("output_port_2_func", 8, false),
                new SubMenuSetting("output_port_2_func", 9, false),
                new SubMenuSetting("output_port_2_func", 10, false),
                new SubMenuSetting("output_port_2_func", 11, false),
                new SubMenuSetting("output_port_2_func", 12, false),
                new SubMenuSetting("output_port_2_func", 13, false),
                new SubMenuSetting("output_port_2_func", 14, false)
        ));
        // Same fifteen-entry layout, 0 through 14 with false, for port 3.
        put("output_port_3_func", Arrays.asList(
                new SubMenuSetting("output_port_3_func", 0, false),
                new SubMenuSetting("output_port_3_func", 1, false),
                new SubMenuSetting("output_port_3_func", 2, false),
                new SubMenuSetting("output_port_3_func", 3, false),
                new SubMenuSetting("output_port_3_func", 4, false),
                new SubMenuSetting("output_port_3_func", 5, false),
                new SubMenuSetting("output_port_3_func", 6, false),
                new SubMenuSetting("output_port_3_func", 7, false),
                new SubMenuSetting("output_port_3_func", 8, false),
                new SubMenuSetting("output_port_3_func", 9, false),
                new SubMenuSetting("output_port_3_func", 10, false),
                new SubMenuSetting("output_port_3_func", 11, false),
                new SubMenuSetting("output_port_3_func", 12, false),
                new SubMenuSetting("output_port_3_func", 13, false),
                new SubMenuSetting("output_port_3_func", 14, false)
        ));
        // Same fifteen-entry layout, 0 through 14 with false, for port 4.
        put("output_port_4_func", Arrays.asList(
                new SubMenuSetting("output_port_4_func", 0, false),
                new SubMenuSetting("output_port_4_func", 1, false),
                new SubMenuSetting("output_port_4_func", 2, false),
                new SubMenuSetting("output_port_4_func", 3, false),
                new SubMenuSetting("output_port_4_func", 4, false),
                new SubMenuSetting("output_port_4_func", 5, false),
                new SubMenuSetting("output_port_4_func", 6, false),
                new SubMenuSetting("output_port_4_func", 7, false),
                new SubMenuSetting("output_port_4_func", 8, false),
                new SubMenuSetting("output_port_4_func", 9, false),
                new SubMenuSetting("output_port_4_func", 10, false),
                new SubMenuSetting("output_port_4_func", 11, false),
                new SubMenuSetting("output_port_4_func", 12, false),
                new SubMenuSetting("output_port_4_func", 13, false),
                new SubMenuSetting("output_port_4_func", 14, false)
        ));
        // Same fifteen-entry layout, 0 through 14 with false, for port 5, the last output_port
        // key.
        put("output_port_5_func", Arrays.asList(
                new SubMenuSetting("output_port_5_func", 0, false),
                new SubMenuSetting("output_port_5_func", 1, false),
                new SubMenuSetting("output_port_5_func", 2, false),
                new SubMenuSetting("output_port_5_func", 3, false),
                new SubMenuSetting("output_port_5_func", 4, false),
                new SubMenuSetting("output_port_5_func", 5, false),
                new SubMenuSetting("output_port_5_func", 6, false),
                new SubMenuSetting("output_port_5_func", 7, false),
                new SubMenuSetting("output_port_5_func", 8, false),
                new SubMenuSetting("output_port_5_func", 9, false),
                new SubMenuSetting("output_port_5_func", 10, false),
                new SubMenuSetting("output_port_5_func", 11, false),
                new SubMenuSetting("output_port_5_func", 12, false),
                new SubMenuSetting("output_port_5_func", 13, false),
                new SubMenuSetting("output_port_5_func", 14, false)
        ));
        // First of four output_export lists, each with the same fifteen entries, 0 through 14 with
        // false, as the output_port lists.
        put("output_export_1_func", Arrays.asList(
                new SubMenuSetting("output_export_1_func", 0, false),
                new SubMenuSetting("output_export_1_func", 1, false),
                new SubMenuSetting("output_export_1_func", 2, false),
                new SubMenuSetting("output_export_1_func", 3, false),
                new SubMenuSetting("output_export_1_func", 4, false),
                new SubMenuSetting("output_export_1_func", 5, false),
                new SubMenuSetting("output_export_1_func", 6, false),
                new SubMenuSetting("output_export_1_func", 7, false),
                new SubMenuSetting("output_export_1_func", 8, false),
                new SubMenuSetting("output_export_1_func", 9, false),
                new SubMenuSetting("output_export_1_func", 10, false),
                new SubMenuSetting("output_export_1_func", 11, false),
                new SubMenuSetting("output_export_1_func", 12, false),
                new SubMenuSetting("output_export_1_func", 13, false),
                new SubMenuSetting("output_export_1_func", 14, false)
        ));
        // Same fifteen-entry layout, 0 through 14 with false, for export 2.
        put("output_export_2_func", Arrays.asList(
                new SubMenuSetting("output_export_2_func", 0, false),
                new SubMenuSetting("output_export_2_func", 1, false),
                new SubMenuSetting("output_export_2_func", 2, false),
                new SubMenuSetting("output_export_2_func", 3, false),
                new SubMenuSetting("output_export_2_func", 4, false),
                new SubMenuSetting("output_export_2_func", 5, false),
                new SubMenuSetting("output_export_2_func", 6, false),
                new SubMenuSetting("output_export_2_func", 7, false),
                new SubMenuSetting("output_export_2_func", 8, false),
                new SubMenuSetting("output_export_2_func", 9, false),
                new SubMenuSetting("output_export_2_func", 10, false),
                new SubMenuSetting("output_export_2_func", 11, false),
                new SubMenuSetting("output_export_2_func", 12, false),
                new SubMenuSetting("output_export_2_func", 13, false),
                new SubMenuSetting("output_export_2_func", 14, false)
        ));
        // Same fifteen-entry layout, 0 through 14 with false, for export 3.
        put("output_export_3_func", Arrays.asList(
                new SubMenuSetting("output_export_3_func", 0, false),
                new SubMenuSetting("output_export_3_func", 1, false),
                new SubMenuSetting("output_export_3_func", 2, false),
                new SubMenuSetting("output_export_3_func", 3, false),
                new SubMenuSetting("output_export_3_func", 4, false),
                new SubMenuSetting("output_export_3_func", 5, false),
                new SubMenuSetting("output_export_3_func", 6, false),
                new SubMenuSetting("output_export_3_func", 7, false),
                new SubMenuSetting("output_export_3_func", 8, false),
                new SubMenuSetting("output_export_3_func", 9, false),
                new SubMenuSetting("output_export_3_func", 10, false),
                new SubMenuSetting("output_export_3_func", 11, false),
                new SubMenuSetting("output_export_3_func", 12, false),
                new SubMenuSetting("output_export_3_func", 13, false),
                new SubMenuSetting("output_export_3_func", 14, false)
        ));
        // Same fifteen-entry layout, 0 through 14 with false, for export 4.
        put("output_export_4_func", Arrays.asList(
                new SubMenuSetting("output_export_4_func", 0, false),
                new SubMenuSetting("output_export_4_func", 1, false),
                new SubMenuSetting("output_export_4_func", 2, false),
                new SubMenuSetting("output_export_4_func", 3, false),
                new SubMenuSetting("output_export_4_func", 4, false),
                new SubMenuSetting("output_export_4_func", 5, false),
                new SubMenuSetting("output_export_4_func", 6, false),
                new SubMenuSetting("output_export_4_func", 7, false),
                new SubMenuSetting("output_export_4_func", 8, false),
                new SubMenuSetting("output_export_4_func", 9, false),
                new SubMenuSetting("output_export_4_func", 10, false),
                new SubMenuSetting("output_export_4_func", 11, false),
                new SubMenuSetting("output_export_4_func", 12, false),
                new SubMenuSetting("output_export_4_func", 13, false),
                new SubMenuSetting("output_export_4_func", 14, false)
        ));
        // The output detect_mode keys (ports 1 to 5 and exports 1 to 4) each map to two entries, 0
        // and 1, with true. This is the same layout as the input detect_mode keys.
        put("output_port_1_detect_mode", Arrays.asList(
                new SubMenuSetting("output_port_1_detect_mode", 0, true),
                new SubMenuSetting("output_port_1_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for output port 2.
        put("output_port_2_detect_mode", Arrays.asList(
                new SubMenuSetting("output_port_2_detect_mode", 0, true),
                new SubMenuSetting("output_port_2_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for output port 3.
        put("output_port_3_detect_mode", Arrays.asList(
                new SubMenuSetting("output_port_3_detect_mode", 0, true),
                new SubMenuSetting("output_port_3_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for output port 4.
        put("output_port_4_detect_mode", Arrays.asList(
                new SubMenuSetting("output_port_4_detect_mode", 0, true),
                new SubMenuSetting("output_port_4_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for output port 5.
        put("output_port_5_detect_mode", Arrays.asList(
                new SubMenuSetting("output_port_5_detect_mode", 0, true),
                new SubMenuSetting("output_port_5_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true; the key uses output_export, not output_port.
        put("output_export_1_detect_mode", Arrays.asList(
                new SubMenuSetting("output_export_1_detect_mode", 0, true),
                new SubMenuSetting("output_export_1_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for export 2.
        put("output_export_2_detect_mode", Arrays.asList(
                new SubMenuSetting("output_export_2_detect_mode", 0, true),
                new SubMenuSetting("output_export_2_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for export 3.
        put("output_export_3_detect_mode", Arrays.asList(
                new SubMenuSetting("output_export_3_detect_mode", 0, true),
                new SubMenuSetting("output_export_3_detect_mode", 1, true)
        ));
        // Two entries, 0 and 1, with true, for export 4.
        put("output_export_4_detect_mode", Arrays.asList(
                new SubMenuSetting("output_export_4_detect_mode", 0, true),
                new SubMenuSetting("output_export_4_detect_mode", 1, true)
        ));
        // Thirteen entries, integers 0 through 12, each with false; list index equals the integer.
        put("comp_mode", Arrays.asList(
                new SubMenuSetting("comp_mode", 0, false),
                new SubMenuSetting("comp_mode", 1, false),
                new SubMenuSetting("comp_mode", 2, false),
                new SubMenuSetting("comp_mode", 3, false),
                new SubMenuSetting("comp_mode", 4, false),
                new SubMenuSetting("comp_mode", 5, false),
                new SubMenuSetting("comp_mode", 6, false),
                new SubMenuSetting("comp_mode", 7, false),
                new SubMenuSetting("comp_mode", 8, false),
                new SubMenuSetting("comp_mode", 9, false),
                new SubMenuSetting("comp_mode", 10, false),
                new SubMenuSetting("comp_mode", 11, false),
                new SubMenuSetting("comp_mode", 12, false)
        ));
        // Three entries, 0 to 2, with true. off_condition below has an identical layout but is a
        // separate list, so changing one does not change the other.
        put("on_condition", Arrays.asList(
                new SubMenuSetting("on_condition", 0, true),
                new SubMenuSetting("on_condition", 1, true),
                new SubMenuSetting("on_condition", 2, true)
        ));
        // Three entries, 0 to 2, with true, matching on_condition.
        put("off_condition", Arrays.asList(
                new SubMenuSetting("off_condition", 0, true),
                new SubMenuSetting("off_condition", 1, true),
                new SubMenuSetting("off_condition", 2, true)
        ));
        // This key uses mixed case, as do the other com_setting and net_com keys. HashMap lookups
        // are case-sensitive, so get("com_setting_baudrate") returns null. The list has eight
        // entries, 0 to 7, with false.
        put("com_setting_baudRate", Arrays.asList(
                new SubMenuSetting("com_setting_baudRate", 0, false),
                new SubMenuSetting("com_setting_baudRate", 1, false),
                new SubMenuSetting("com_setting_baudRate", 2, false),
                new SubMenuSetting("com_setting_baudRate", 3, false),
                new SubMenuSetting("com_setting_baudRate", 4, false),
                new SubMenuSetting("com_setting_baudRate", 5, false),
                new SubMenuSetting("com_setting_baudRate", 6, false),
                new SubMenuSetting("com_setting_baudRate", 7, false)
        ));
        // Eight entries, integers 0 to 7, with false.
        put("com_setting_protocol", Arrays.asList(
                new SubMenuSetting("com_setting_protocol", 0, false),
                new SubMenuSetting("com_setting_protocol", 1, false),
                new SubMenuSetting("com_setting_protocol", 2, false),
                new SubMenuSetting("com_setting_protocol", 3, false),
                new SubMenuSetting("com_setting_protocol", 4, false),
                new SubMenuSetting("com_setting_protocol", 5, false),
                new SubMenuSetting("com_setting_protocol", 6, false),
                new SubMenuSetting("com_setting_protocol", 7, false)
        ));
        // Five entries, integers 0 to 4, with false.
        put("com_setting_dataFormat", Arrays.asList(
                new SubMenuSetting("com_setting_dataFormat", 0, false),
                new SubMenuSetting("com_setting_dataFormat", 1, false),
                new SubMenuSetting("com_setting_dataFormat", 2, false),
                new SubMenuSetting("com_setting_dataFormat", 3, false),
                new SubMenuSetting("com_setting_dataFormat", 4, false)
        ));
        // Two entries, 0 and 1, with false. net_com_dwordFormat below has the same layout under a
        // different key.
        put("com_setting_dwordFormat", Arrays.asList(
                new SubMenuSetting("com_setting_dwordFormat", 0, false),
                new SubMenuSetting("com_setting_dwordFormat", 1, false)
        ));
        // The prefix is com1_ rather than com_, so a scan of keys for the com_setting prefix would
        // skip this one. It has two entries, 0 and 1, with false.
        put("com1_setting_serialMode", Arrays.asList(
                new SubMenuSetting("com1_setting_serialMode", 0, false),
                new SubMenuSetting("com1_setting_serialMode", 1, false)
        ));
        // Six entries, integers 0 to 5, with false.
        put("net_com_protocol", Arrays.asList(
                new SubMenuSetting("net_com_protocol", 0, false),
                new SubMenuSetting("net_com_protocol", 1, false),
                new SubMenuSetting("net_com_protocol", 2, false),
                new SubMenuSetting("net_com_protocol", 3, false),
                new SubMenuSetting("net_com_protocol", 4, false),
                new SubMenuSetting("net_com_protocol", 5, false)
        ));
        // Two entries, 0 and 1, with false.
        put("net_com_dwordFormat", Arrays.asList(
                new SubMenuSetting("net_com_dwordFormat", 0, false),
                new SubMenuSetting("net_com_dwordFormat", 1, false)
        ));
        // Four entries, integers 0 to 3, with false.
        put("analog_type", Arrays.asList(
                new SubMenuSetting("analog_type", 0, false),
                new SubMenuSetting("analog_type", 1, false),
                new SubMenuSetting("analog_type", 2, false),
                new SubMenuSetting("analog_type", 3, false)
        ));
        // Four entries, integers 0 to 3, with false.
        put("analog_link_data", Arrays.asList(
                new SubMenuSetting("analog_link_data", 0, false),
                new SubMenuSetting("analog_link_data", 1, false),
                new SubMenuSetting("analog_link_data", 2, false),
                new SubMenuSetting("analog_link_data", 3, false)
        ));
        // Seven entries, integers 0 to 6, with false. This is the last key put into the map.
        put("print_content", Arrays.asList(
                new SubMenuSetting("print_content", 0, false),
                new SubMenuSetting("print_content", 1, false),
                new SubMenuSetting("print_content", 2, false),
                new SubMenuSetting("print_content", 3, false),
                new SubMenuSetting("print_content", 4, false),
                new SubMenuSetting("print_content", 5, false),
                new SubMenuSetting("print_content", 6, false)
        ));
    }};


    /**
     * Returns the list stored under the exact key, or null when the key is absent, including for a
     * null name, since HashMap accepts null lookups. Callers must check for null before iterating.
     * The list returned is the object held in the map, not a copy, so calling set on it changes
     * what later callers see. For example, get("app_mode") yields the two-entry list, while
     * get("app_modes") yields null.
     */
    public static List<SubMenuSetting> get(String name) {
        return SettingConfig.get(name);
    }
}
