/*
 * Holds string keys for badge icons in several families (authentication marks, numbered levels,
 * numbered peerage tiers, numbered fan tiers and a single cp key) and a shared table that maps
 * each key to a default icon URL. The constants are plain strings, so callers can use either the
 * constant or an equal string built at run time, because HashMap lookups compare keys with equals.
 * The static defaultUrls table is filled once, when the class is initialised, by an
 * instance-initialiser block in an anonymous HashMap subclass. Every key constant except
 * Default_Tag has exactly one entry there. Each IconUrlKey object also carries its own
 * downloadUrls map, which starts empty and is never written by this class.
 */
package com.garretra.kshare.API;

import java.util.HashMap;
import java.util.Map;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Creating an instance only
 * allocates a fresh, empty downloadUrls map. All constants and defaultUrls are static and shared
 * by every instance.
 */
public class IconUrlKey {

    /**
     * Key for the single cp icon. Unlike the numbered families it has no number suffix, and its
     * default URL carries no query string.
     */
    public static final String CP="cp";
    /**
     * Default_Tag is the only string constant here that is not put into defaultUrls, so as the
     * table is built here defaultUrls.get(Default_Tag) returns null. Nothing in this class reads
     * it, and its value is kept as an opaque string.
     */
    public static final String Default_Tag="1660892669";
    /**
     * There are nine authentication badge keys, AUTH_DAREN through AUTH_CJ. Each value is the
     * lower-case form of its constant name, so a key read from data such as "auth_v" matches
     * AUTH_V by equals.
     */
    public static final String  AUTH_DAREN ="auth_daren";
    public static final String  AUTH_O ="auth_o";
    public static final String  AUTH_V ="auth_v";
    public static final String  AUTH_STAR ="auth_star";
    public static final String  AUTH_GS ="auth_gs";
    public static final String  AUTH_DYR ="auth_dyr";
    public static final String  AUTH_XS ="auth_xs";
    public static final String  AUTH_ZC ="auth_zc";
    public static final String  AUTH_CJ ="auth_cj";
    /**
     * Level keys run from LEVEL_129 down to LEVEL_1 with no gaps, 129 constants in all, and each
     * value is "level_" followed by the decimal number. Because the map compares strings, "level_"
     * + n built at run time finds the same entry as the constant for any n from 1 to 129. For n =
     * 0, n = 130 or a padded form such as "level_07", the lookup misses and get returns null.
     */
    public static final String  LEVEL_129 ="level_129";
    public static final String  LEVEL_128 ="level_128";
    public static final String  LEVEL_127 ="level_127";
    public static final String  LEVEL_126 ="level_126";
    public static final String  LEVEL_125 ="level_125";
    public static final String  LEVEL_124 ="level_124";
    public static final String  LEVEL_123 ="level_123";
    public static final String  LEVEL_122 ="level_122";
    public static final String  LEVEL_121 ="level_121";
    public static final String  LEVEL_120 ="level_120";
    public static final String  LEVEL_119 ="level_119";
    public static final String  LEVEL_118 ="level_118";
    public static final String  LEVEL_117 ="level_117";
    public static final String  LEVEL_116 ="level_116";
    public static final String  LEVEL_115 ="level_115";
    public static final String  LEVEL_114 ="level_114";
    public static final String  LEVEL_113 ="level_113";
    public static final String  LEVEL_112 ="level_112";
    public static final String  LEVEL_111 ="level_111";
    public static final String  LEVEL_110 ="level_110";
    public static final String  LEVEL_109 ="level_109";
    public static final String  LEVEL_108 ="level_108";
    public static final String  LEVEL_107 ="level_107";
    public static final String  LEVEL_106 ="level_106";
    public static final String  LEVEL_105 ="level_105";
    public static final String  LEVEL_104 ="level_104";
    public static final String  LEVEL_103 ="level_103";
    public static final String  LEVEL_102 ="level_102";
    public static final String  LEVEL_101 ="level_101";
    public static final String  LEVEL_100 ="level_100";
    public static final String  LEVEL_99 ="level_99";
    public static final String  LEVEL_98 ="level_98";
    public static final String  LEVEL_97 ="level_97";
    public static final String  LEVEL_96 ="level_96";
    public static final String  LEVEL_95 ="level_95";
    public static final String  LEVEL_94 ="level_94";
    public static final String  LEVEL_93 ="level_93";
    public static final String  LEVEL_92 ="level_92";
    public static final String  LEVEL_91 ="level_91";
    public static final String  LEVEL_90 ="level_90";
    public static final String  LEVEL_89 ="level_89";
    public static final String  LEVEL_88 ="level_88";
    public static final String  LEVEL_87 ="level_87";
    public static final String  LEVEL_86 ="level_86";
    public static final String  LEVEL_85 ="level_85";
    public static final String  LEVEL_84 ="level_84";
    public static final String  LEVEL_83 ="level_83";
    public static final String  LEVEL_82 ="level_82";
    public static final String  LEVEL_81 ="level_81";
    public static final String  LEVEL_80 ="level_80";
    public static final String  LEVEL_79 ="level_79";
    public static final String  LEVEL_78 ="level_78";
    public static final String  LEVEL_77 ="level_77";
    public static final String  LEVEL_76 ="level_76";
    public static final String  LEVEL_75 ="level_75";
    public static final String  LEVEL_74 ="level_74";
    public static final String  LEVEL_73 ="level_73";
    public static final String  LEVEL_72 ="level_72";
    public static final String  LEVEL_71 ="level_71";
    public static final String  LEVEL_70 ="level_70";
    public static final String  LEVEL_69 ="level_69";
    public static final String  LEVEL_68 ="level_68";
    public static final String  LEVEL_67 ="level_67";
    public static final String  LEVEL_66 ="level_66";
    public static final String  LEVEL_65 ="level_65";
    public static final String  LEVEL_64 ="level_64";
    public static final String  LEVEL_63 ="level_63";
    public static final String  LEVEL_62 ="level_62";
    public static final String  LEVEL_61 ="level_61";
    public static final String  LEVEL_60 ="level_60";
    public static final String  LEVEL_59 ="level_59";
    public static final String  LEVEL_58 ="level_58";
    public static final String  LEVEL_57 ="level_57";
    public static final String  LEVEL_56 ="level_56";
    public static final String  LEVEL_55 ="level_55";
    public static final String  LEVEL_54 ="level_54";
    public static final String  LEVEL_53 ="level_53";
    public static final String  LEVEL_52 ="level_52";
    public static final String  LEVEL_51 ="level_51";
    public static final String  LEVEL_50 ="level_50";
    public static final String  LEVEL_49 ="level_49";
    public static final String  LEVEL_48 ="level_48";
    public static final String  LEVEL_47 ="level_47";
    public static final String  LEVEL_46 ="level_46";
    public static final String  LEVEL_45 ="level_45";
    public static final String  LEVEL_44 ="level_44";
    public static final String  LEVEL_43 ="level_43";
    public static final String  LEVEL_42 ="level_42";
    public static final String  LEVEL_41 ="level_41";
    public static final String  LEVEL_40 ="level_40";
    public static final String  LEVEL_39 ="level_39";
    public static final String  LEVEL_38 ="level_38";
    public static final String  LEVEL_37 ="level_37";
    public static final String  LEVEL_36 ="level_36";
    public static final String  LEVEL_35 ="level_35";
    public static final String  LEVEL_34 ="level_34";
    public static final String  LEVEL_33 ="level_33";
    public static final String  LEVEL_32 ="level_32";
    public static final String  LEVEL_31 ="level_31";
    public static final String  LEVEL_30 ="level_30";
    public static final String  LEVEL_29 ="level_29";
    public static final String  LEVEL_28 ="level_28";
    public static final String  LEVEL_27 ="level_27";
    public static final String  LEVEL_26 ="level_26";
    public static final String  LEVEL_25 ="level_25";
    public static final String  LEVEL_24 ="level_24";
    public static final String  LEVEL_23 ="level_23";
    public static final String  LEVEL_22 ="level_22";
    public static final String  LEVEL_21 ="level_21";
    public static final String  LEVEL_20 ="level_20";
    public static final String  LEVEL_19 ="level_19";
    public static final String  LEVEL_18 ="level_18";
    public static final String  LEVEL_17 ="level_17";
    public static final String  LEVEL_16 ="level_16";
    public static final String  LEVEL_15 ="level_15";
    public static final String  LEVEL_14 ="level_14";
    public static final String  LEVEL_13 ="level_13";
    public static final String  LEVEL_12 ="level_12";
    public static final String  LEVEL_11 ="level_11";
    public static final String  LEVEL_10 ="level_10";
    public static final String  LEVEL_9 ="level_9";
    public static final String  LEVEL_8 ="level_8";
    public static final String  LEVEL_7 ="level_7";
    public static final String  LEVEL_6 ="level_6";
    public static final String  LEVEL_5 ="level_5";
    public static final String  LEVEL_4 ="level_4";
    public static final String  LEVEL_3 ="level_3";
    public static final String  LEVEL_2 ="level_2";
    public static final String  LEVEL_1 ="level_1";
    /**
     * Peerage keys run from PEERAGE_S_55 down to PEERAGE_S_1, 55 constants with values
     * "peerage_s_" plus the number. As with levels, any n from 1 to 55 builds a key that is
     * present in defaultUrls, and anything outside that range is absent.
     */
    public static final String  PEERAGE_S_55 ="peerage_s_55";
    public static final String  PEERAGE_S_54 ="peerage_s_54";
    public static final String  PEERAGE_S_53 ="peerage_s_53";
    public static final String  PEERAGE_S_52 ="peerage_s_52";
    public static final String  PEERAGE_S_51 ="peerage_s_51";
    public static final String  PEERAGE_S_50 ="peerage_s_50";
    public static final String  PEERAGE_S_49 ="peerage_s_49";
    public static final String  PEERAGE_S_48 ="peerage_s_48";
    public static final String  PEERAGE_S_47 ="peerage_s_47";
    public static final String  PEERAGE_S_46 ="peerage_s_46";
    public static final String  PEERAGE_S_45 ="peerage_s_45";
    public static final String  PEERAGE_S_44 ="peerage_s_44";
    public static final String  PEERAGE_S_43 ="peerage_s_43";
    public static final String  PEERAGE_S_42 ="peerage_s_42";
    public static final String  PEERAGE_S_41 ="peerage_s_41";
    public static final String  PEERAGE_S_40 ="peerage_s_40";
    public static final String  PEERAGE_S_39 ="peerage_s_39";
    public static final String  PEERAGE_S_38 ="peerage_s_38";
    public static final String  PEERAGE_S_37 ="peerage_s_37";
    public static final String  PEERAGE_S_36 ="peerage_s_36";
    public static final String  PEERAGE_S_35 ="peerage_s_35";
    public static final String  PEERAGE_S_34 ="peerage_s_34";
    public static final String  PEERAGE_S_33 ="peerage_s_33";
    public static final String  PEERAGE_S_32 ="peerage_s_32";
    public static final String  PEERAGE_S_31 ="peerage_s_31";
    public static final String  PEERAGE_S_30 ="peerage_s_30";
    public static final String  PEERAGE_S_29 ="peerage_s_29";
    public static final String  PEERAGE_S_28 ="peerage_s_28";
    public static final String  PEERAGE_S_27 ="peerage_s_27";
    public static final String  PEERAGE_S_26 ="peerage_s_26";
    public static final String  PEERAGE_S_25 ="peerage_s_25";
    public static final String  PEERAGE_S_24 ="peerage_s_24";
    public static final String  PEERAGE_S_23 ="peerage_s_23";
    public static final String  PEERAGE_S_22 ="peerage_s_22";
    public static final String  PEERAGE_S_21 ="peerage_s_21";
    public static final String  PEERAGE_S_20 ="peerage_s_20";
    public static final String  PEERAGE_S_19 ="peerage_s_19";
    public static final String  PEERAGE_S_18 ="peerage_s_18";
    public static final String  PEERAGE_S_17 ="peerage_s_17";
    public static final String  PEERAGE_S_16 ="peerage_s_16";
    public static final String  PEERAGE_S_15 ="peerage_s_15";
    public static final String  PEERAGE_S_14 ="peerage_s_14";
    public static final String  PEERAGE_S_13 ="peerage_s_13";
    public static final String  PEERAGE_S_12 ="peerage_s_12";
    public static final String  PEERAGE_S_11 ="peerage_s_11";
    public static final String  PEERAGE_S_10 ="peerage_s_10";
    public static final String  PEERAGE_S_9 ="peerage_s_9";
    public static final String  PEERAGE_S_8 ="peerage_s_8";
    public static final String  PEERAGE_S_7 ="peerage_s_7";
    public static final String  PEERAGE_S_6 ="peerage_s_6";
    public static final String  PEERAGE_S_5 ="peerage_s_5";
    public static final String  PEERAGE_S_4 ="peerage_s_4";
    public static final String  PEERAGE_S_3 ="peerage_s_3";
    public static final String  PEERAGE_S_2 ="peerage_s_2";
    public static final String  PEERAGE_S_1 ="peerage_s_1";
    /**
     * Fan keys run from FANS_20 down to FANS_1, 20 constants of the form "fans_" plus the number.
     * "fans_" + 21 therefore has no default entry.
     */
    public static final String  FANS_20 ="fans_20";
    public static final String  FANS_19 ="fans_19";
    public static final String  FANS_18 ="fans_18";
    public static final String  FANS_17 ="fans_17";
    public static final String  FANS_16 ="fans_16";
    public static final String  FANS_15 ="fans_15";
    public static final String  FANS_14 ="fans_14";
    public static final String  FANS_13 ="fans_13";
    public static final String  FANS_12 ="fans_12";
    public static final String  FANS_11 ="fans_11";
    public static final String  FANS_10 ="fans_10";
    public static final String  FANS_9 ="fans_9";
    public static final String  FANS_8 ="fans_8";
    public static final String  FANS_7 ="fans_7";
    public static final String  FANS_6 ="fans_6";
    public static final String  FANS_5 ="fans_5";
    public static final String  FANS_4 ="fans_4";
    public static final String  FANS_3 ="fans_3";
    public static final String  FANS_2 ="fans_2";
    public static final String  FANS_1 ="fans_1";


    /**
     * Per-instance map from icon key to URL. Each new IconUrlKey gets its own empty HashMap, so
     * entries added through one instance are not seen by another instance or by defaultUrls. The
     * field is public and not final, so other code may also replace the whole map. HashMap does no
     * synchronisation of its own, so threads sharing one instance must coordinate their writes
     * themselves.
     */
    public Map<String, String> downloadUrls = new HashMap<String, String>();

    /**
     * Shared table of default icon URLs keyed by the constants above, with 214 entries: one cp,
     * nine auth, 129 level, 55 peerage and 20 fans. final fixes only the reference; put and remove
     * still work on the contents, and any change is seen by every reader in the same class loader.
     * Example: defaultUrls.get(LEVEL_45) returns the URL whose file name is 45_s.png, while
     * defaultUrls.get("level_130") returns null. Callers therefore need a null check for keys
     * outside the listed ranges.
     */
    public static final Map<String, String> defaultUrls = new HashMap<String, String>() {
        // The anonymous subclass inherits HashMap's Serializable interface, so it declares its own
        // serialVersionUID. Without it, a version id would be computed from the class's structure.
        private static final long serialVersionUID = 1L;

        {
            // The inner braces form an instance initialiser that runs once, inside the constructor
            // of the single anonymous map, during class initialisation. The order of the put calls
            // has no effect on lookups, and HashMap leaves iteration order unspecified. Each key
            // is put exactly once, so no entry overwrites another; a second put for the same key
            // would silently replace the first value.
            put(PEERAGE_S_16,"http://icons.example/starface/yy/peerage/p_level_16_s.png?1");
            // Auth URLs sit under dated directories, and several end in a version query such as
            // ?2. The query is stored as part of the string, so code that compares or caches by
            // URL treats a changed suffix as a different address.
            put(AUTH_XS,"http://icons.example/starface/yy/2021/03/23/auth_xs.png?2");
            put(PEERAGE_S_11,"http://icons.example/starface/yy/peerage/p_level_11_s.png?1");
            put(PEERAGE_S_10,"http://icons.example/starface/yy/peerage/p_level_10_s.png?1");
            // Level entries use a path ending in the level number plus _s.png, with no query
            // string. For LEVEL_8 the file name is 8_s.png, and in every level entry here the
            // number in the key matches the number in the file name.
            put(LEVEL_8,"http://icons.example/starface/yy/level/8_s.png");
            put(LEVEL_9,"http://icons.example/starface/yy/level/9_s.png");
            put(LEVEL_4,"http://icons.example/starface/yy/level/4_s.png");
            put(LEVEL_5,"http://icons.example/starface/yy/level/5_s.png");
            put(LEVEL_6,"http://icons.example/starface/yy/level/6_s.png");
            put(LEVEL_7,"http://icons.example/starface/yy/level/7_s.png");
            // LEVEL_1 through LEVEL_3 are listed after levels 4 to 9. The grouping carries no
            // meaning, because HashMap places entries by key hash, not by insertion order.
            put(LEVEL_1,"http://icons.example/starface/yy/level/1_s.png");
            put(LEVEL_2,"http://icons.example/starface/yy/level/2_s.png");
            put(LEVEL_3,"http://icons.example/starface/yy/level/3_s.png");
            put(LEVEL_45,"http://icons.example/starface/yy/level/45_s.png");
            put(LEVEL_44,"http://icons.example/starface/yy/level/44_s.png");
            put(LEVEL_47,"http://icons.example/starface/yy/level/47_s.png");
            put(LEVEL_46,"http://icons.example/starface/yy/level/46_s.png");
            put(LEVEL_41,"http://icons.example/starface/yy/level/41_s.png");
            put(LEVEL_40,"http://icons.example/starface/yy/level/40_s.png");
            put(LEVEL_43,"http://icons.example/starface/yy/level/43_s.png");
            put(LEVEL_42,"http://icons.example/starface/yy/level/42_s.png");
            put(LEVEL_49,"http://icons.example/starface/yy/level/49_s.png");
            put(LEVEL_48,"http://icons.example/starface/yy/level/48_s.png");
            // Peerage entries point into a peerage directory with file names of the form
            // p_level_<n>_s.png and the query ?1. For PEERAGE_S_22 the file name is
            // p_level_22_s.png, so the key's number carries straight into the path.
            put(PEERAGE_S_22,"http://icons.example/starface/yy/peerage/p_level_22_s.png?1");
            // Levels above 99 follow the same naming; for example, LEVEL_103 maps to a file named
            // 103_s.png.
            put(LEVEL_103,"http://icons.example/starface/yy/level/103_s.png");
            put(LEVEL_102,"http://icons.example/starface/yy/level/102_s.png");
            put(LEVEL_101,"http://icons.example/starface/yy/level/101_s.png");
            put(LEVEL_100,"http://icons.example/starface/yy/level/100_s.png");
            put(LEVEL_107,"http://icons.example/starface/yy/level/107_s.png");
            put(LEVEL_106,"http://icons.example/starface/yy/level/106_s.png");
            put(LEVEL_105,"http://icons.example/starface/yy/level/105_s.png");
            put(LEVEL_104,"http://icons.example/starface/yy/level/104_s.png");
            put(LEVEL_109,"http://icons.example/starface/yy/level/109_s.png");
            put(LEVEL_108,"http://icons.example/starface/yy/level/108_s.png");
            put(PEERAGE_S_23,"http://icons.example/starface/yy/peerage/p_level_23_s.png?1");
            put(PEERAGE_S_46,"http://icons.example/starface/yy/peerage/p_level_46_s.png?1");
            put(PEERAGE_S_47,"http://icons.example/starface/yy/peerage/p_level_47_s.png?1");
            put(PEERAGE_S_44,"http://icons.example/starface/yy/peerage/p_level_44_s.png?1");
            put(PEERAGE_S_45,"http://icons.example/starface/yy/peerage/p_level_45_s.png?1");
            put(PEERAGE_S_42,"http://icons.example/starface/yy/peerage/p_level_42_s.png?1");
            put(PEERAGE_S_43,"http://icons.example/starface/yy/peerage/p_level_43_s.png?1");
            put(PEERAGE_S_40,"http://icons.example/starface/yy/peerage/p_level_40_s.png?1");
            put(PEERAGE_S_41,"http://icons.example/starface/yy/peerage/p_level_41_s.png?1");
            put(PEERAGE_S_48,"http://icons.example/starface/yy/peerage/p_level_48_s.png?1");
            put(PEERAGE_S_49,"http://icons.example/starface/yy/peerage/p_level_49_s.png?1");
            put(LEVEL_30,"http://icons.example/starface/yy/level/30_s.png");
            put(LEVEL_31,"http://icons.example/starface/yy/level/31_s.png");
            put(LEVEL_32,"http://icons.example/starface/yy/level/32_s.png");
            put(LEVEL_33,"http://icons.example/starface/yy/level/33_s.png");
            put(LEVEL_34,"http://icons.example/starface/yy/level/34_s.png");
            put(LEVEL_35,"http://icons.example/starface/yy/level/35_s.png");
            put(LEVEL_36,"http://icons.example/starface/yy/level/36_s.png");
            put(LEVEL_37,"http://icons.example/starface/yy/level/37_s.png");
            put(LEVEL_38,"http://icons.example/starface/yy/level/38_s.png");
            put(LEVEL_39,"http://icons.example/starface/yy/level/39_s.png");
            put(PEERAGE_S_12,"http://icons.example/starface/yy/peerage/p_level_12_s.png?1");
            // Levels 110 to 119 are split between this spot and later puts for 112, 113, 118 and
            // 119. The split does not matter because each key is put only once.
            put(LEVEL_114,"http://icons.example/starface/yy/level/114_s.png");
            put(LEVEL_115,"http://icons.example/starface/yy/level/115_s.png");
            put(LEVEL_116,"http://icons.example/starface/yy/level/116_s.png");
            put(LEVEL_117,"http://icons.example/starface/yy/level/117_s.png");
            put(LEVEL_110,"http://icons.example/starface/yy/level/110_s.png");
            put(LEVEL_111,"http://icons.example/starface/yy/level/111_s.png");
            put(LEVEL_98,"http://icons.example/starface/yy/level/98_s.png");
            put(LEVEL_99,"http://icons.example/starface/yy/level/99_s.png");
            put(LEVEL_96,"http://icons.example/starface/yy/level/96_s.png");
            put(LEVEL_97,"http://icons.example/starface/yy/level/97_s.png");
            put(LEVEL_94,"http://icons.example/starface/yy/level/94_s.png");
            put(LEVEL_95,"http://icons.example/starface/yy/level/95_s.png");
            put(LEVEL_92,"http://icons.example/starface/yy/level/92_s.png");
            put(LEVEL_93,"http://icons.example/starface/yy/level/93_s.png");
            put(LEVEL_90,"http://icons.example/starface/yy/level/90_s.png");
            put(LEVEL_91,"http://icons.example/starface/yy/level/91_s.png");
            // AUTH_GS and AUTH_DYR share the dated directory used by AUTH_XS, AUTH_CJ and AUTH_ZC.
            // These five are the auth keys whose URLs end in ?2.
            put(AUTH_GS,"http://icons.example/starface/yy/2021/03/23/auth_gs.png?2");
            put(AUTH_DYR,"http://icons.example/starface/yy/2021/03/23/auth_dyr.png?2");
            // Fan entries use file names of the form fans_<n>.png with query ?1. Unlike level and
            // peerage files, there is no _s before the extension; FANS_15 maps to fans_15.png.
            put(FANS_15,"http://icons.example/starface/yy/fans/fans_15.png?1");
            put(FANS_14,"http://icons.example/starface/yy/fans/fans_14.png?1");
            put(FANS_17,"http://icons.example/starface/yy/fans/fans_17.png?1");
            put(FANS_16,"http://icons.example/starface/yy/fans/fans_16.png?1");
            put(FANS_11,"http://icons.example/starface/yy/fans/fans_11.png?1");
            put(FANS_10,"http://icons.example/starface/yy/fans/fans_10.png?1");
            put(FANS_13,"http://icons.example/starface/yy/fans/fans_13.png?1");
            put(FANS_12,"http://icons.example/starface/yy/fans/fans_12.png?1");
            put(FANS_19,"http://icons.example/starface/yy/fans/fans_19.png?1");
            put(FANS_18,"http://icons.example/starface/yy/fans/fans_18.png?1");
            put(LEVEL_23,"http://icons.example/starface/yy/level/23_s.png");
            put(LEVEL_22,"http://icons.example/starface/yy/level/22_s.png");
            put(LEVEL_21,"http://icons.example/starface/yy/level/21_s.png");
            put(LEVEL_20,"http://icons.example/starface/yy/level/20_s.png");
            put(LEVEL_27,"http://icons.example/starface/yy/level/27_s.png");
            put(LEVEL_26,"http://icons.example/starface/yy/level/26_s.png");
            put(LEVEL_25,"http://icons.example/starface/yy/level/25_s.png");
            put(LEVEL_24,"http://icons.example/starface/yy/level/24_s.png");
            put(LEVEL_29,"http://icons.example/starface/yy/level/29_s.png");
            put(LEVEL_28,"http://icons.example/starface/yy/level/28_s.png");
            put(LEVEL_81,"http://icons.example/starface/yy/level/81_s.png");
            put(LEVEL_80,"http://icons.example/starface/yy/level/80_s.png");
            put(LEVEL_83,"http://icons.example/starface/yy/level/83_s.png");
            put(LEVEL_82,"http://icons.example/starface/yy/level/82_s.png");
            put(LEVEL_85,"http://icons.example/starface/yy/level/85_s.png");
            put(LEVEL_84,"http://icons.example/starface/yy/level/84_s.png");
            put(LEVEL_87,"http://icons.example/starface/yy/level/87_s.png");
            put(LEVEL_86,"http://icons.example/starface/yy/level/86_s.png");
            put(LEVEL_89,"http://icons.example/starface/yy/level/89_s.png");
            put(LEVEL_88,"http://icons.example/starface/yy/level/88_s.png");
            // FANS_20 is the top fan key; with the other puts, all twenty fan constants, 1 through
            // 20, have entries.
            put(FANS_20,"http://icons.example/starface/yy/fans/fans_20.png?1");
            put(PEERAGE_S_53,"http://icons.example/starface/yy/peerage/p_level_53_s.png?1");
            put(PEERAGE_S_26,"http://icons.example/starface/yy/peerage/p_level_26_s.png?1");
            put(LEVEL_16,"http://icons.example/starface/yy/level/16_s.png");
            put(LEVEL_17,"http://icons.example/starface/yy/level/17_s.png");
            put(LEVEL_14,"http://icons.example/starface/yy/level/14_s.png");
            put(LEVEL_15,"http://icons.example/starface/yy/level/15_s.png");
            put(LEVEL_12,"http://icons.example/starface/yy/level/12_s.png");
            put(LEVEL_13,"http://icons.example/starface/yy/level/13_s.png");
            put(LEVEL_10,"http://icons.example/starface/yy/level/10_s.png");
            put(LEVEL_11,"http://icons.example/starface/yy/level/11_s.png");
            put(PEERAGE_S_28,"http://icons.example/starface/yy/peerage/p_level_28_s.png?1");
            put(PEERAGE_S_29,"http://icons.example/starface/yy/peerage/p_level_29_s.png?1");
            put(LEVEL_18,"http://icons.example/starface/yy/level/18_s.png");
            put(LEVEL_19,"http://icons.example/starface/yy/level/19_s.png");
            // FANS_1 through FANS_9 complete the fan range. There is no fans_0 key, so a fan tier
            // of zero gives null from get.
            put(FANS_1,"http://icons.example/starface/yy/fans/fans_1.png?1");
            put(FANS_3,"http://icons.example/starface/yy/fans/fans_3.png?1");
            put(FANS_2,"http://icons.example/starface/yy/fans/fans_2.png?1");
            put(FANS_5,"http://icons.example/starface/yy/fans/fans_5.png?1");
            put(FANS_4,"http://icons.example/starface/yy/fans/fans_4.png?1");
            put(FANS_7,"http://icons.example/starface/yy/fans/fans_7.png?1");
            put(FANS_6,"http://icons.example/starface/yy/fans/fans_6.png?1");
            put(FANS_9,"http://icons.example/starface/yy/fans/fans_9.png?1");
            put(FANS_8,"http://icons.example/starface/yy/fans/fans_8.png?1");
            put(AUTH_CJ,"http://icons.example/starface/yy/2021/03/23/auth_cj.png?2");
            // CP is the one key outside the auth, level, peerage and fans families.
            put(CP,"http://icons.example/starface/yy/cp/cp.png");
            // AUTH_DAREN's icon sits in a dated directory of its own and, like AUTH_O and AUTH_V,
            // has no query string, unlike the later-dated auth icons.
            put(AUTH_DAREN,"http://icons.example/starface/yy/ue/2015/10/10/daren.png");
            put(LEVEL_112,"http://icons.example/starface/yy/level/112_s.png");
            // AUTH_O and AUTH_V use file names (official.png and verification.png) that are not
            // built from the key text. Their URLs cannot be produced from the key by string rules
            // and must be looked up in this table.
            put(AUTH_O,"http://icons.example/starface/yy/2016/11/24/official.png");
            put(LEVEL_113,"http://icons.example/starface/yy/level/113_s.png");
            put(AUTH_V,"http://icons.example/starface/yy/ue/2015/10/10/verification.png");
            put(PEERAGE_S_37,"http://icons.example/starface/yy/peerage/p_level_37_s.png?1");
            put(PEERAGE_S_36,"http://icons.example/starface/yy/peerage/p_level_36_s.png?1");
            put(PEERAGE_S_35,"http://icons.example/starface/yy/peerage/p_level_35_s.png?1");
            put(PEERAGE_S_34,"http://icons.example/starface/yy/peerage/p_level_34_s.png?1");
            put(PEERAGE_S_33,"http://icons.example/starface/yy/peerage/p_level_33_s.png?1");
            put(PEERAGE_S_32,"http://icons.example/starface/yy/peerage/p_level_32_s.png?1");
            put(PEERAGE_S_31,"http://icons.example/starface/yy/peerage/p_level_31_s.png?1");
            put(PEERAGE_S_30,"http://icons.example/starface/yy/peerage/p_level_30_s.png?1");
            put(PEERAGE_S_39,"http://icons.example/starface/yy/peerage/p_level_39_s.png?1");
            put(PEERAGE_S_38,"http://icons.example/starface/yy/peerage/p_level_38_s.png?1");
            put(LEVEL_118,"http://icons.example/starface/yy/level/118_s.png");
            put(LEVEL_119,"http://icons.example/starface/yy/level/119_s.png");
            put(PEERAGE_S_14,"http://icons.example/starface/yy/peerage/p_level_14_s.png?1");
            put(LEVEL_78,"http://icons.example/starface/yy/level/78_s.png");
            put(LEVEL_79,"http://icons.example/starface/yy/level/79_s.png");
            put(LEVEL_74,"http://icons.example/starface/yy/level/74_s.png");
            put(LEVEL_75,"http://icons.example/starface/yy/level/75_s.png");
            put(LEVEL_76,"http://icons.example/starface/yy/level/76_s.png");
            put(LEVEL_77,"http://icons.example/starface/yy/level/77_s.png");
            put(LEVEL_70,"http://icons.example/starface/yy/level/70_s.png");
            put(LEVEL_71,"http://icons.example/starface/yy/level/71_s.png");
            put(LEVEL_72,"http://icons.example/starface/yy/level/72_s.png");
            put(LEVEL_73,"http://icons.example/starface/yy/level/73_s.png");
            put(AUTH_ZC,"http://icons.example/starface/yy/2021/03/23/auth_zc.png?2");
            // PEERAGE_S_1 to PEERAGE_S_9 follow the same p_level_<n>_s.png pattern with no zero
            // padding, so the file for tier 1 is p_level_1_s.png.
            put(PEERAGE_S_1,"http://icons.example/starface/yy/peerage/p_level_1_s.png?1");
            put(PEERAGE_S_3,"http://icons.example/starface/yy/peerage/p_level_3_s.png?1");
            put(PEERAGE_S_2,"http://icons.example/starface/yy/peerage/p_level_2_s.png?1");
            put(PEERAGE_S_5,"http://icons.example/starface/yy/peerage/p_level_5_s.png?1");
            put(PEERAGE_S_4,"http://icons.example/starface/yy/peerage/p_level_4_s.png?1");
            put(PEERAGE_S_7,"http://icons.example/starface/yy/peerage/p_level_7_s.png?1");
            put(PEERAGE_S_6,"http://icons.example/starface/yy/peerage/p_level_6_s.png?1");
            put(PEERAGE_S_9,"http://icons.example/starface/yy/peerage/p_level_9_s.png?1");
            put(PEERAGE_S_8,"http://icons.example/starface/yy/peerage/p_level_8_s.png?1");
            put(PEERAGE_S_25,"http://icons.example/starface/yy/peerage/p_level_25_s.png?1");
            put(PEERAGE_S_24,"http://icons.example/starface/yy/peerage/p_level_24_s.png?1");
            put(PEERAGE_S_19,"http://icons.example/starface/yy/peerage/p_level_19_s.png?1");
            put(PEERAGE_S_18,"http://icons.example/starface/yy/peerage/p_level_18_s.png?1");
            put(LEVEL_69,"http://icons.example/starface/yy/level/69_s.png");
            put(LEVEL_68,"http://icons.example/starface/yy/level/68_s.png");
            put(LEVEL_67,"http://icons.example/starface/yy/level/67_s.png");
            put(LEVEL_66,"http://icons.example/starface/yy/level/66_s.png");
            put(LEVEL_65,"http://icons.example/starface/yy/level/65_s.png");
            put(LEVEL_64,"http://icons.example/starface/yy/level/64_s.png");
            put(LEVEL_63,"http://icons.example/starface/yy/level/63_s.png");
            put(LEVEL_62,"http://icons.example/starface/yy/level/62_s.png");
            put(LEVEL_61,"http://icons.example/starface/yy/level/61_s.png");
            put(LEVEL_60,"http://icons.example/starface/yy/level/60_s.png");
            put(PEERAGE_S_27,"http://icons.example/starface/yy/peerage/p_level_27_s.png?1");
            put(PEERAGE_S_20,"http://icons.example/starface/yy/peerage/p_level_20_s.png?1");
            put(PEERAGE_S_21,"http://icons.example/starface/yy/peerage/p_level_21_s.png?1");
            put(PEERAGE_S_51,"http://icons.example/starface/yy/peerage/p_level_51_s.png?1");
            // LEVEL_129 and LEVEL_128 are the two highest level keys. A level above 129 has
            // neither a constant nor a default URL.
            put(LEVEL_129,"http://icons.example/starface/yy/level/129_s.png");
            put(LEVEL_128,"http://icons.example/starface/yy/level/128_s.png");
            put(PEERAGE_S_50,"http://icons.example/starface/yy/peerage/p_level_50_s.png?1");
            put(LEVEL_125,"http://icons.example/starface/yy/level/125_s.png");
            put(LEVEL_124,"http://icons.example/starface/yy/level/124_s.png");
            put(LEVEL_127,"http://icons.example/starface/yy/level/127_s.png");
            put(LEVEL_126,"http://icons.example/starface/yy/level/126_s.png");
            put(LEVEL_121,"http://icons.example/starface/yy/level/121_s.png");
            put(LEVEL_120,"http://icons.example/starface/yy/level/120_s.png");
            put(LEVEL_123,"http://icons.example/starface/yy/level/123_s.png");
            put(LEVEL_122,"http://icons.example/starface/yy/level/122_s.png");
            // Peerage tiers 50 to 55 are the highest, so "peerage_s_56" has no entry and get
            // returns null for it.
            put(PEERAGE_S_52,"http://icons.example/starface/yy/peerage/p_level_52_s.png?1");
            put(PEERAGE_S_55,"http://icons.example/starface/yy/peerage/p_level_55_s.png?1");
            // AUTH_STAR is the only entry whose query suffix is ?123 rather than ?1 or ?2, and it
            // sits in a dated directory not shared with the other auth icons.
            put(AUTH_STAR,"http://icons.example/starface/yy/2017/06/30/star.png?123");
            put(PEERAGE_S_54,"http://icons.example/starface/yy/peerage/p_level_54_s.png?1");
            put(LEVEL_52,"http://icons.example/starface/yy/level/52_s.png");
            put(LEVEL_53,"http://icons.example/starface/yy/level/53_s.png");
            put(LEVEL_50,"http://icons.example/starface/yy/level/50_s.png");
            put(LEVEL_51,"http://icons.example/starface/yy/level/51_s.png");
            put(LEVEL_56,"http://icons.example/starface/yy/level/56_s.png");
            put(LEVEL_57,"http://icons.example/starface/yy/level/57_s.png");
            put(LEVEL_54,"http://icons.example/starface/yy/level/54_s.png");
            put(LEVEL_55,"http://icons.example/starface/yy/level/55_s.png");
            put(LEVEL_58,"http://icons.example/starface/yy/level/58_s.png");
            put(LEVEL_59,"http://icons.example/starface/yy/level/59_s.png");
            put(PEERAGE_S_15,"http://icons.example/starface/yy/peerage/p_level_15_s.png?1");
            put(PEERAGE_S_13,"http://icons.example/starface/yy/peerage/p_level_13_s.png?1");
            // PEERAGE_S_17 is the last put. Once the initialiser ends, the map holds all 214
            // entries, and no other code in this class adds to it.
            put(PEERAGE_S_17,"http://icons.example/starface/yy/peerage/p_level_17_s.png?1");

        }
    };
}
