/*
 * Holds integer arrays of attribute ids along with int constants that index into them, read as for
 * example fifthAttrs[fifthAttrs_40]. Each index constant's value equals its numeric suffix and
 * fits only the array named by its prefix, because one id can sit at different positions in
 * different arrays. Every member is static and there are no methods, so no call order matters. The
 * index constants are compile-time constants, so javac copies their values into callers, and
 * changing one means recompiling every user.
 */
package app.resources2;

/**
 * Attribute id arrays and the index constants into them.
 */
public final class AttrResources {

    /**
     * Constants for different arrays are interleaved, not grouped; their order here has no effect,
     * since the value alone is the index. Example: fourthAttrs_5 reads fourthAttrs[5], which is
     * 2130903133.
     */
    public static final int fourthAttrs_5 = 5;
    /**
     * Picks the second-to-last of fifthAttrs' 42 entries, 2130903974; 41 is the highest valid
     * index there, and anything larger throws ArrayIndexOutOfBoundsException.
     */
    public static final int fifthAttrs_40 = 40;
    public static final int fifteenthAttrs_4 = 4;
    public static final int twentyNinthAttrs_19 = 19;
    /**
     * thirtySecondAttrs[28] is 2130903393, while index 27 holds 2130903388, so indexes and values
     * do not move in step and an index can't be worked out from an id.
     */
    public static final int thirtySecondAttrs_28 = 28;
    public static final int fourthAttrs_6 = 6;
    public static final int fifthAttrs_41 = 41;
    public static final int fifteenthAttrs_5 = 5;
    /**
     * twentyThirdAttrs[0] is 16842804, while twentySecondAttrs[0] is 16843958; the two arrays
     * agree only at indexes 1 and 2.
     */
    public static final int twentyThirdAttrs_0 = 0;
    public static final int twentyNinthAttrs_20 = 20;
    public static final int thirtySecondAttrs_29 = 29;
    public static final int fourthAttrs_7 = 7;
    public static final int fifteenthAttrs_6 = 6;
    public static final int twentyThirdAttrs_1 = 1;
    public static final int twentyNinthAttrs_21 = 21;
    public static final int thirtySecondAttrs_30 = 30;
    public static final int fourthAttrs_8 = 8;
    public static final int sixthAttrs_0 = 0;
    public static final int fifteenthAttrs_7 = 7;
    public static final int twentyThirdAttrs_2 = 2;
    public static final int twentyNinthAttrs_22 = 22;
    public static final int thirtySecondAttrs_31 = 31;
    public static final int fourthAttrs_9 = 9;
    public static final int sixthAttrs_1 = 1;
    public static final int fifteenthAttrs_8 = 8;
    /**
     * Index 23 holds 2130903936, not 2130903935: the array skips one value after index 22, so from
     * there the offset from the first entry no longer equals the index.
     */
    public static final int twentyNinthAttrs_23 = 23;
    public static final int thirtySecondAttrs_32 = 32;
    public static final int fourthAttrs_10 = 10;
    public static final int sixthAttrs_2 = 2;
    public static final int fifteenthAttrs_9 = 9;
    public static final int twentyFourthAttrs_0 = 0;
    public static final int twentyNinthAttrs_24 = 24;
    public static final int thirtySecondAttrs_33 = 33;
    public static final int fourthAttrs_11 = 11;
    public static final int sixthAttrs_3 = 3;
    public static final int fifteenthAttrs_10 = 10;
    public static final int twentyFourthAttrs_1 = 1;
    public static final int twentyNinthAttrs_25 = 25;
    public static final int thirtySecondAttrs_34 = 34;
    public static final int fourthAttrs_12 = 12;
    public static final int sixthAttrs_4 = 4;
    public static final int fifteenthAttrs_11 = 11;
    public static final int twentyFourthAttrs_2 = 2;
    public static final int thirtySecondAttrs_35 = 35;
    public static final int fourthAttrs_13 = 13;
    public static final int sixthAttrs_5 = 5;
    public static final int fifteenthAttrs_12 = 12;
    public static final int thirtiethAttrs_0 = 0;
    public static final int thirtySecondAttrs_36 = 36;
    public static final int fourthAttrs_14 = 14;
    public static final int sixthAttrs_6 = 6;
    public static final int fifteenthAttrs_13 = 13;
    public static final int twentyFifthAttrs_0 = 0;
    public static final int thirtiethAttrs_1 = 1;
    public static final int thirtySecondAttrs_37 = 37;
    public static final int fourthAttrs_15 = 15;
    public static final int fifteenthAttrs_14 = 14;
    public static final int thirtiethAttrs_2 = 2;
    public static final int thirtySecondAttrs_38 = 38;
    /**
     * Highest constant for fourthAttrs, reading 2130903845; the array's last entry, index 17, has
     * no constant in this class.
     */
    public static final int fourthAttrs_16 = 16;
    public static final int seventhAttrs_0 = 0;
    public static final int fifteenthAttrs_15 = 15;
    public static final int twentySixthAttrs_0 = 0;
    public static final int thirtiethAttrs_3 = 3;
    public static final int thirtySecondAttrs_39 = 39;
    public static final int seventhAttrs_1 = 1;
    public static final int fifteenthAttrs_16 = 16;
    public static final int thirtiethAttrs_4 = 4;
    public static final int thirtySecondAttrs_40 = 40;
    public static final int fifthAttrs_0 = 0;
    /**
     * fifteenthAttrs constants jump from _16 to _19; indexes 17 and 18, holding 2130903845 and
     * 2130903848, have no constant in this class.
     */
    public static final int fifteenthAttrs_19 = 19;
    public static final int twentySeventhAttrs_0 = 0;
    public static final int thirtiethAttrs_5 = 5;
    public static final int thirtySecondAttrs_41 = 41;
    public static final int fifthAttrs_1 = 1;
    public static final int eighthAttrs_0 = 0;
    public static final int fifteenthAttrs_20 = 20;
    public static final int twentySeventhAttrs_1 = 1;
    public static final int thirtiethAttrs_6 = 6;
    public static final int thirtySecondAttrs_42 = 42;
    public static final int fifthAttrs_2 = 2;
    public static final int eighthAttrs_1 = 1;
    public static final int twentySeventhAttrs_2 = 2;
    public static final int thirtiethAttrs_7 = 7;
    public static final int thirtySecondAttrs_43 = 43;
    public static final int fifthAttrs_3 = 3;
    public static final int eighthAttrs_2 = 2;
    public static final int sixteenthAttrs_0 = 0;
    public static final int twentySeventhAttrs_3 = 3;
    public static final int thirtiethAttrs_8 = 8;
    public static final int thirtySecondAttrs_44 = 44;
    public static final int fifthAttrs_4 = 4;
    public static final int sixteenthAttrs_1 = 1;
    public static final int twentySeventhAttrs_4 = 4;
    public static final int thirtiethAttrs_9 = 9;
    public static final int thirtySecondAttrs_45 = 45;
    public static final int fifthAttrs_5 = 5;
    public static final int ninthAttrs_0 = 0;
    public static final int sixteenthAttrs_2 = 2;
    public static final int twentySeventhAttrs_5 = 5;
    public static final int thirtiethAttrs_10 = 10;
    public static final int thirtySecondAttrs_46 = 46;
    public static final int fifthAttrs_6 = 6;
    public static final int ninthAttrs_1 = 1;
    public static final int twentySeventhAttrs_6 = 6;
    /**
     * thirtiethAttrs has constants for 10, 12 and 14 but none for 11, 13 or 15; this one reads
     * 2130903448.
     */
    public static final int thirtiethAttrs_12 = 12;
    public static final int thirtySecondAttrs_47 = 47;
    public static final int fifthAttrs_7 = 7;
    /**
     * seventeenthAttrs constants start at _1 and skip _5, so indexes 0 and 5 are not named here;
     * this one reads 2130903338.
     */
    public static final int seventeenthAttrs_1 = 1;
    public static final int twentySeventhAttrs_7 = 7;
    public static final int thirtiethAttrs_14 = 14;
    public static final int thirtySecondAttrs_48 = 48;
    public static final int fifthAttrs_8 = 8;
    public static final int tenthAttrs_0 = 0;
    public static final int seventeenthAttrs_2 = 2;
    public static final int twentySeventhAttrs_8 = 8;
    public static final int thirtySecondAttrs_49 = 49;
    public static final int fifthAttrs_9 = 9;
    public static final int tenthAttrs_1 = 1;
    public static final int seventeenthAttrs_3 = 3;
    public static final int twentySeventhAttrs_9 = 9;
    public static final int thirtyFirstAttrs_0 = 0;
    public static final int thirtySecondAttrs_50 = 50;
    public static final int fifthAttrs_10 = 10;
    public static final int tenthAttrs_2 = 2;
    public static final int seventeenthAttrs_4 = 4;
    public static final int thirtySecondAttrs_51 = 51;
    public static final int fifthAttrs_11 = 11;
    public static final int tenthAttrs_3 = 3;
    public static final int seventeenthAttrs_6 = 6;
    public static final int twentyEighthAttrs_0 = 0;
    /**
     * Reads 16842766, which is also tenthAttrs[0], so thirtySecondAttrs_0 and tenthAttrs_0 happen
     * to give the same id.
     */
    public static final int thirtySecondAttrs_0 = 0;
    public static final int thirtySecondAttrs_52 = 52;
    public static final int fifthAttrs_12 = 12;
    public static final int tenthAttrs_4 = 4;
    public static final int seventeenthAttrs_7 = 7;
    public static final int twentyEighthAttrs_1 = 1;
    public static final int thirtySecondAttrs_1 = 1;
    public static final int thirtySecondAttrs_53 = 53;
    public static final int fifthAttrs_13 = 13;
    public static final int tenthAttrs_5 = 5;
    public static final int seventeenthAttrs_8 = 8;
    public static final int twentyEighthAttrs_2 = 2;
    public static final int thirtySecondAttrs_2 = 2;
    public static final int thirtySecondAttrs_54 = 54;
    public static final int firstAttrs_0 = 0;
    public static final int fifthAttrs_14 = 14;
    public static final int tenthAttrs_6 = 6;
    public static final int seventeenthAttrs_9 = 9;
    public static final int twentyEighthAttrs_3 = 3;
    public static final int thirtySecondAttrs_3 = 3;
    /**
     * thirtySecondAttrs constants jump from _54 to _57; positions 55 and 56 hold 2130903845 and
     * 2130903848 and have no constant here.
     */
    public static final int thirtySecondAttrs_57 = 57;
    public static final int firstAttrs_1 = 1;
    public static final int fifthAttrs_15 = 15;
    public static final int tenthAttrs_7 = 7;
    public static final int twentyEighthAttrs_4 = 4;
    public static final int thirtySecondAttrs_4 = 4;
    public static final int thirtySecondAttrs_58 = 58;
    public static final int firstAttrs_2 = 2;
    public static final int fifthAttrs_16 = 16;
    public static final int tenthAttrs_8 = 8;
    public static final int eighteenthAttrs_0 = 0;
    public static final int twentyEighthAttrs_5 = 5;
    public static final int thirtySecondAttrs_5 = 5;
    public static final int thirtySecondAttrs_59 = 59;
    public static final int firstAttrs_3 = 3;
    public static final int fifthAttrs_17 = 17;
    public static final int tenthAttrs_9 = 9;
    public static final int eighteenthAttrs_1 = 1;
    public static final int twentyEighthAttrs_6 = 6;
    public static final int thirtySecondAttrs_6 = 6;
    public static final int thirtySecondAttrs_60 = 60;
    public static final int firstAttrs_4 = 4;
    public static final int fifthAttrs_18 = 18;
    public static final int tenthAttrs_10 = 10;
    public static final int eighteenthAttrs_2 = 2;
    public static final int twentyEighthAttrs_7 = 7;
    public static final int thirtySecondAttrs_7 = 7;
    public static final int thirtySecondAttrs_61 = 61;
    public static final int firstAttrs_5 = 5;
    public static final int fifthAttrs_19 = 19;
    public static final int tenthAttrs_11 = 11;
    public static final int eighteenthAttrs_3 = 3;
    public static final int thirtySecondAttrs_8 = 8;
    public static final int thirtySecondAttrs_62 = 62;
    public static final int firstAttrs_6 = 6;
    public static final int fifthAttrs_20 = 20;
    public static final int tenthAttrs_12 = 12;
    public static final int eighteenthAttrs_4 = 4;
    public static final int twentyNinthAttrs_0 = 0;
    public static final int thirtySecondAttrs_9 = 9;
    public static final int thirtySecondAttrs_63 = 63;
    public static final int firstAttrs_7 = 7;
    public static final int fifthAttrs_21 = 21;
    /**
     * Reads 2130903854, the 16th of 17 entries; indexes 13 and 14, holding 2130903845 and
     * 2130903848, have no constant in this class.
     */
    public static final int tenthAttrs_15 = 15;
    public static final int eighteenthAttrs_5 = 5;
    public static final int twentyNinthAttrs_1 = 1;
    public static final int thirtySecondAttrs_10 = 10;
    /**
     * Last valid index of the 65-entry thirtySecondAttrs, reading 2130903906.
     */
    public static final int thirtySecondAttrs_64 = 64;
    public static final int fifthAttrs_22 = 22;
    public static final int tenthAttrs_16 = 16;
    public static final int eighteenthAttrs_6 = 6;
    public static final int twentyNinthAttrs_2 = 2;
    public static final int thirtySecondAttrs_11 = 11;
    public static final int secondAttrs_0 = 0;
    public static final int fifthAttrs_23 = 23;
    public static final int eighteenthAttrs_7 = 7;
    public static final int twentyNinthAttrs_3 = 3;
    public static final int thirtySecondAttrs_12 = 12;
    public static final int thirtyThirdAttrs_0 = 0;
    public static final int secondAttrs_1 = 1;
    public static final int fifthAttrs_24 = 24;
    public static final int eleventhAttrs_0 = 0;
    public static final int eighteenthAttrs_8 = 8;
    public static final int twentyNinthAttrs_4 = 4;
    public static final int thirtySecondAttrs_13 = 13;
    public static final int thirtyThirdAttrs_1 = 1;
    public static final int fifthAttrs_25 = 25;
    public static final int eighteenthAttrs_9 = 9;
    public static final int twentyNinthAttrs_5 = 5;
    public static final int thirtySecondAttrs_14 = 14;
    public static final int thirtyThirdAttrs_2 = 2;
    public static final int thirdAttrs_0 = 0;
    public static final int fifthAttrs_26 = 26;
    public static final int twelfthAttrs_0 = 0;
    public static final int twentyNinthAttrs_6 = 6;
    public static final int thirtySecondAttrs_15 = 15;
    public static final int thirdAttrs_1 = 1;
    public static final int fifthAttrs_27 = 27;
    public static final int twelfthAttrs_1 = 1;
    public static final int nineteenthAttrs_0 = 0;
    public static final int twentyNinthAttrs_7 = 7;
    public static final int thirtySecondAttrs_16 = 16;
    public static final int thirdAttrs_2 = 2;
    public static final int fifthAttrs_28 = 28;
    public static final int nineteenthAttrs_1 = 1;
    public static final int twentyNinthAttrs_8 = 8;
    public static final int thirtySecondAttrs_17 = 17;
    public static final int thirdAttrs_3 = 3;
    public static final int fifthAttrs_29 = 29;
    public static final int thirteenthAttrs_0 = 0;
    public static final int twentyNinthAttrs_9 = 9;
    public static final int thirtySecondAttrs_18 = 18;
    public static final int thirdAttrs_4 = 4;
    public static final int fifthAttrs_30 = 30;
    public static final int thirteenthAttrs_1 = 1;
    public static final int twentiethAttrs_0 = 0;
    public static final int twentyNinthAttrs_10 = 10;
    public static final int thirtySecondAttrs_19 = 19;
    public static final int thirdAttrs_5 = 5;
    public static final int fifthAttrs_31 = 31;
    public static final int thirteenthAttrs_2 = 2;
    public static final int twentiethAttrs_1 = 1;
    public static final int twentyNinthAttrs_11 = 11;
    public static final int thirtySecondAttrs_20 = 20;
    public static final int thirdAttrs_6 = 6;
    public static final int fifthAttrs_32 = 32;
    public static final int twentyNinthAttrs_12 = 12;
    public static final int thirtySecondAttrs_21 = 21;
    public static final int fifthAttrs_33 = 33;
    public static final int fourteenthAttrs_0 = 0;
    public static final int twentyFirstAttrs_0 = 0;
    public static final int twentyNinthAttrs_13 = 13;
    public static final int thirtySecondAttrs_22 = 22;
    public static final int fourthAttrs_0 = 0;
    public static final int fifthAttrs_34 = 34;
    public static final int twentyFirstAttrs_1 = 1;
    public static final int twentyNinthAttrs_14 = 14;
    public static final int thirtySecondAttrs_23 = 23;
    public static final int fourthAttrs_1 = 1;
    public static final int fifthAttrs_35 = 35;
    public static final int fifteenthAttrs_0 = 0;
    public static final int twentyNinthAttrs_15 = 15;
    public static final int thirtySecondAttrs_24 = 24;
    public static final int fourthAttrs_2 = 2;
    public static final int fifthAttrs_36 = 36;
    public static final int fifteenthAttrs_1 = 1;
    public static final int twentySecondAttrs_0 = 0;
    public static final int twentyNinthAttrs_16 = 16;
    public static final int thirtySecondAttrs_25 = 25;
    public static final int fourthAttrs_3 = 3;
    public static final int fifthAttrs_37 = 37;
    public static final int fifteenthAttrs_2 = 2;
    public static final int twentySecondAttrs_1 = 1;
    public static final int twentyNinthAttrs_17 = 17;
    public static final int thirtySecondAttrs_26 = 26;
    public static final int fourthAttrs_4 = 4;
    /**
     * fifthAttrs goes from _37 to _39: _37 reads 2130903845, index 38 (2130903848) has no
     * constant, and _39 reads 2130903854.
     */
    public static final int fifthAttrs_39 = 39;
    public static final int fifteenthAttrs_3 = 3;
    public static final int twentySecondAttrs_2 = 2;
    public static final int twentyNinthAttrs_18 = 18;
    public static final int thirtySecondAttrs_27 = 27;
    /**
     * Eight ids, indexed by firstAttrs_0 to firstAttrs_7. Like every array in this class, its
     * values run in ascending order, so inserting an id while keeping that order shifts each later
     * entry and every constant past it must change too. final fixes only the reference: elements
     * can still be written, and every reader shares this one array.
     */
    public static final int[] firstAttrs = new int[] {
        16842964, 16843919, 16844096, 2130903379, 2130903402, 2130903622, 2130903623, 2130903893
    };
    /**
     * Two ids, read through secondAttrs_0 and secondAttrs_1.
     */
    public static final int[] secondAttrs = new int[] {
        2130903619, 2130903620
    };
    /**
     * Seven ids with a constant for each position, so thirdAttrs_6 gives the last, 2130904055.
     */
    public static final int[] thirdAttrs = new int[] {
        2130903112, 2130903122, 2130903124, 2130903486, 2130903676, 2130903739, 2130904055
    };
    /**
     * Eighteen ids. 2130903845 sits at index 16 here but at 37 in fifthAttrs and at 0 in
     * twentyFirstAttrs, which is why a constant is only meaningful with its own array.
     */
    public static final int[] fourthAttrs = new int[] {
        16843039, 16843840, 2130903120, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135,
        2130903137, 2130903138, 2130903139, 2130903464, 2130903752, 2130903754, 2130903755, 2130903758,
        2130903845, 2130903848
    };
    /**
     * Forty-two ids, the second-longest array, with valid indexes 0 to 41. Example:
     * fifthAttrs[fifthAttrs_4] is 16843039, the id that fourthAttrs and twentyEighthAttrs hold at
     * index 0 and thirtySecondAttrs at index 2.
     */
    public static final int[] fifthAttrs = new int[] {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903202, 2130903203,
        2130903206, 2130903207, 2130903209, 2130903210, 2130903211, 2130903213, 2130903214, 2130903215,
        2130903216, 2130903217, 2130903218, 2130903219, 2130903224, 2130903225, 2130903226, 2130903228,
        2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903391,
        2130903477, 2130903489, 2130903493, 2130903826, 2130903845, 2130903848, 2130903854, 2130903974,
        2130903983
    };
    /**
     * Seven ids covered by sixthAttrs_0 to sixthAttrs_6; 2130903842 at index 4 and 2130903861 at
     * index 6 reappear in sixteenthAttrs at indexes 1 and 2.
     */
    public static final int[] sixthAttrs = new int[] {
        2130903201, 2130903220, 2130903221, 2130903222, 2130903842, 2130903860, 2130903861
    };
    /**
     * Two ids, read through seventhAttrs_0 and seventhAttrs_1.
     */
    public static final int[] seventhAttrs = new int[] {
        2130903239, 2130903242
    };
    /**
     * Three ids; index 1 holds 2130903668, the sole entry of twentyFifthAttrs, where it is read at
     * index 0 instead.
     */
    public static final int[] eighthAttrs = new int[] {
        2130903240, 2130903668, 2130903843
    };
    /**
     * Two ids; the first, 2130903129, is also the only entry of eleventhAttrs.
     */
    public static final int[] ninthAttrs = new int[] {
        2130903129, 2130903130
    };
    /**
     * Seventeen ids, indexes 0 to 16; tenthAttrs_16 reads the last entry, 2130904052.
     */
    public static final int[] tenthAttrs = new int[] {
        16842766, 2130903120, 2130903121, 2130903148, 2130903379, 2130903391, 2130903419, 2130903420,
        2130903477, 2130903487, 2130903678, 2130903792, 2130903826, 2130903845, 2130903848, 2130903854,
        2130904052
    };
    /**
     * One id, so eleventhAttrs_0 is its only valid index.
     */
    public static final int[] eleventhAttrs = new int[] {
        2130903129
    };
    /**
     * Two ids, indexed by twelfthAttrs_0 and twelfthAttrs_1.
     */
    public static final int[] twelfthAttrs = new int[] {
        2130903535, 2130903626
    };
    /**
     * Three ids, indexed by thirteenthAttrs_0 to thirteenthAttrs_2.
     */
    public static final int[] thirteenthAttrs = new int[] {
        16843017, 16843264, 2130903460
    };
    /**
     * A single id, read only at fourteenthAttrs_0.
     */
    public static final int[] fourteenthAttrs = new int[] {
        16843296
    };
    /**
     * Twenty-one ids. Indexes 1 to 4 hold the same four consecutive values as indexes 0 to 3 of
     * eighteenthAttrs, so fifteenthAttrs_1 and eighteenthAttrs_0 both yield 16843191.
     */
    public static final int[] fifteenthAttrs = new int[] {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903120, 2130903121, 2130903311,
        2130903379, 2130903488, 2130903490, 2130903491, 2130903492, 2130903494, 2130903495, 2130903826,
        2130903845, 2130903848, 2130903895, 2130903896
    };
    /**
     * Three ids, indexed by sixteenthAttrs_0 to sixteenthAttrs_2.
     */
    public static final int[] sixteenthAttrs = new int[] {
        2130903200, 2130903842, 2130903861
    };
    /**
     * Ten ids, indexes 0 to 9; seventeenthAttrs_9 reads the last, 2130904082.
     */
    public static final int[] seventeenthAttrs = new int[] {
        16843277, 2130903338, 2130903339, 2130903340, 2130903341, 2130903737, 2130903811, 2130904080,
        2130904081, 2130904082
    };
    /**
     * Ten ids with one constant for each position 0 to 9.
     */
    public static final int[] eighteenthAttrs = new int[] {
        16843191, 16843192, 16843193, 16843194, 2130903519, 2130903528, 2130903529, 2130903536,
        2130903537, 2130903541
    };
    /**
     * Same two values as twentiethAttrs, but a separate array object, so writing an element of one
     * leaves the other unchanged.
     */
    public static final int[] nineteenthAttrs = new int[] {
        2130903178, 2130904053
    };
    /**
     * Two ids, read through twentiethAttrs_0 and twentiethAttrs_1.
     */
    public static final int[] twentiethAttrs = new int[] {
        2130903178, 2130904053
    };
    /**
     * Two ids that recur at other positions in fourthAttrs, fifthAttrs, tenthAttrs, fifteenthAttrs
     * and thirtySecondAttrs; here they sit at 0 and 1.
     */
    public static final int[] twentyFirstAttrs = new int[] {
        2130903845, 2130903848
    };
    /**
     * Three ids; positions 1 and 2 match twentyThirdAttrs and only position 0 differs.
     */
    public static final int[] twentySecondAttrs = new int[] {
        16843958, 16844159, 2130903625
    };
    /**
     * Three ids; the first, 16842804, is also the first entry of fifthAttrs and of
     * thirtyThirdAttrs.
     */
    public static final int[] twentyThirdAttrs = new int[] {
        16842804, 16844159, 2130903625
    };
    /**
     * Three ids, indexed by twentyFourthAttrs_0 to twentyFourthAttrs_2.
     */
    public static final int[] twentyFourthAttrs = new int[] {
        2130903732, 2130903900, 2130904009
    };
    /**
     * A single id, read only at twentyFifthAttrs_0.
     */
    public static final int[] twentyFifthAttrs = new int[] {
        2130903668
    };
    /**
     * A single id, read only at twentySixthAttrs_0.
     */
    public static final int[] twentySixthAttrs = new int[] {
        2130903136
    };
    /**
     * Ten ids; values skip 2130903311 between indexes 4 and 5, so twentySeventhAttrs_5 reads
     * 2130903312, and the skipped value sits in fifteenthAttrs at index 8 instead.
     */
    public static final int[] twentySeventhAttrs = new int[] {
        2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903312, 2130903313, 2130903314,
        2130903315, 2130903316
    };
    /**
     * Eight ids with one constant per position; twentyEighthAttrs_7 gives 2130903674.
     */
    public static final int[] twentyEighthAttrs = new int[] {
        16843039, 2130903078, 2130903094, 2130903117, 2130903120, 2130903121, 2130903379, 2130903674
    };
    /**
     * Twenty-six ids, each with a constant from twentyNinthAttrs_0 to twentyNinthAttrs_25.
     */
    public static final int[] twentyNinthAttrs = new int[] {
        2130903912, 2130903913, 2130903914, 2130903915, 2130903916, 2130903917, 2130903918, 2130903919,
        2130903920, 2130903921, 2130903922, 2130903923, 2130903924, 2130903925, 2130903926, 2130903927,
        2130903928, 2130903929, 2130903930, 2130903931, 2130903932, 2130903933, 2130903934, 2130903936,
        2130903937, 2130903938
    };
    /**
     * Sixteen ids, indexes 0 to 15; the highest constant, thirtiethAttrs_14, reads 2130903944, and
     * the final entry has none.
     */
    public static final int[] thirtiethAttrs = new int[] {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130903448, 2130903457, 2130903944, 2130903978
    };
    /**
     * A single id, read only at thirtyFirstAttrs_0.
     */
    public static final int[] thirtyFirstAttrs = new int[] {
        2130903976
    };
    /**
     * Sixty-five ids, the longest array, with valid indexes 0 to 64; a constant from another array
     * can land inside this range and still return the wrong id without any error.
     */
    public static final int[] thirtySecondAttrs = new int[] {
        16842766, 16842906, 16843039, 16843071, 16843088, 2130903154, 2130903155, 2130903156, 2130903157,
        2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903317,
        2130903318, 2130903319, 2130903320, 2130903321, 2130903322, 2130903383, 2130903384, 2130903385,
        2130903386, 2130903387, 2130903388, 2130903393, 2130903394, 2130903395, 2130903396, 2130903397,
        2130903398, 2130903399, 2130903403, 2130903472, 2130903473, 2130903474, 2130903475, 2130903480,
        2130903481, 2130903482, 2130903483, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766,
        2130903775, 2130903776, 2130903777, 2130903788, 2130903789, 2130903790, 2130903845, 2130903848,
        2130903881, 2130903882, 2130903883, 2130903884, 2130903885, 2130903904, 2130903905, 2130903906
    };
    /**
     * Three ids, indexed by thirtyThirdAttrs_0 to thirtyThirdAttrs_2.
     */
    public static final int[] thirtyThirdAttrs = new int[] {
        16842804, 2130903389, 2130903390
    };

    /**
     * Empty public constructor; an instance carries no state, since every member is static.
     */
    public AttrResources() {
	}
}
