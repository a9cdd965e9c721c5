/*
 * Holds three fixed lists of integer IDs, each built from the one before it: the basic list, the
 * basic list plus 101 and 102, and that list plus 301 and 302.
 */
package ace.jun.prefs;

/**
 * Elements keep their listed order, with 10 placed between 6 and 7, so positions don't follow
 * numeric order.
 */
public class IdTables
{
    // 기본 항목 ID 목록
    public static final int[] BASIC_IDS =
        {
            0,
            1,
            2,
            3,
            4,
            5,

            6,

            10,

            7,
            8,
            9,
    };

    // 기본 항목에 101, 102 추가
    public static final int[] EXTENDED_IDS =
        {
            0,
            1,
            2,
            3,
            4,
            5,

            6,

            10,

            7,
            8,
            9,

            101,
            102,
    };

    // 확장 항목에 301, 302 추가
    public static final int[] FULL_IDS =
    {
            0,
            1,
            2,
            3,
            4,
            5,

            6,

            10,

            7,
            8,
            9,

            101,
            102,

            301,
            302,
    };
}
