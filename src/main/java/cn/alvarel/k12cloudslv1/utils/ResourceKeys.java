/*
 * Builds the string and numeric keys used for resource paths, question lists, database file names
 * and similar lookups. Most builders first pass the grade through normalizeGrade, which maps grade
 * codes 21 to 29 onto 1 to 9. They then join the parts with fixed prefixes and separators, and
 * several of them log the result through LogUtil.
 */
package cn.alvarel.k12cloudslv1.utils;

public class ResourceKeys {

    /**
     * Example: ("23", 5) gives "teaching/resource/course_standard_tree_3_5".
     */
    public static String courseStandardTreeKey(String gradeId, int cityId) {
        return "teaching/resource/" +
                "course_standard_tree_" +
                normalizeGrade(gradeId) +
                "_" +
                cityId;
    }

    public static String bookListKey(String gradeId) {
        return "teaching/resource/" +
                "book_list_" +
                normalizeGrade(gradeId);
    }

    /**
     * Logs both parts at verbose level before returning; ("user_", "abc") gives "user_abc.db".
     */
    public static String databaseName(String prefix, String token) {
        LogUtil.logVerbose("init database name = " + prefix + " : " + token);
        return prefix + token + ".db";
    }

    /**
     * Example: (22, 3, 1, 10, 4) gives "question/list_2-3-1-10-4"; xiTiKuBottomExtra returns the
     * same dash-joined part without the prefix.
     */
    public static String xiTiKuListKey(int gradeID, int subjectID, int stage, int bookID, int chapterID) {
        String _stage = normalizeGrade(String.valueOf(gradeID)) + "-" +
                String.valueOf(subjectID) + "-" +
                String.valueOf(stage) + "-" +
                String.valueOf(bookID) + "-" +
                String.valueOf(chapterID);
        LogUtil.logVerbose("generateXiTiKuServerID:" + _stage);
        return "question/list_" + _stage;
    }

    /**
     * Example: (22, 3, 1, 10, 4, 7) gives "2-3-1-10-4-7", with no prefix.
     */
    public static String xiTiKuServerId(int gradeID, int subjectID, int stage, int bookID, int chapterID, int typeID) {
        String _stage = normalizeGrade(String.valueOf(gradeID)) + "-" +
                String.valueOf(subjectID) + "-" +
                String.valueOf(stage) + "-" +
                String.valueOf(bookID) + "-" +
                String.valueOf(chapterID) + "-" +
                String.valueOf(typeID);
        LogUtil.logVerbose("generateXiTiKuServerID:" + _stage);
        return _stage;
    }

    public static String xiTiKuBottomExtra(int gradeID, int subjectID, int stage, int bookID, int chapterID) {
        String _stage = normalizeGrade(String.valueOf(gradeID)) + "-" +
                String.valueOf(subjectID) + "-" +
                String.valueOf(stage) + "-" +
                String.valueOf(bookID) + "-" +
                String.valueOf(chapterID);
        LogUtil.logVerbose("generateXiTiKuBottomExtra:" + _stage);
        return _stage;
    }

    /**
     * Negative subject and stage values are clamped to 0, then the decimal digits of all three
     * parts are concatenated without padding and parsed. For example, ("21", 3, -1) gives 1, 3 and
     * 0, which become 130; a digit string too long for a long makes parseLong throw.
     */
    public static Long questionPackageModuleId(String gradeStr, int subjectId, int stage) {
        subjectId = subjectId < 0 ? 0 : subjectId;
        stage = stage < 0 ? 0 : stage;
        long value = Long.parseLong(normalizeGrade(gradeStr) + String.valueOf(subjectId) + String.valueOf(stage));
        LogUtil.logVerbose("generate QuestionPackageModuleID:" + value);
        return value;
    }

    /**
     * No separator comes before the grade, so 24 gives "question/grade_section4".
     */
    public static String gradeSectionKey(int gradeId) {
        return "question/grade_section" + normalizeGrade(String.valueOf(gradeId));
    }

    /**
     * Codes 21 to 29 have 20 subtracted, so "25" becomes 5. Every other number, including 20 and
     * 30, passes through unchanged, and null or non-numeric text throws NumberFormatException.
     */
    public static int normalizeGrade(String gradeId) {
        int _id = Integer.valueOf(gradeId);
        if (_id >= 21 && _id <= 29) {
            return _id - 20;
        } else {
            return _id;
        }
    }

    public static String concatThreeInts(int a, int b, int c) {
        return String.valueOf(a) + String.valueOf(b) + String.valueOf(c);
    }

    /**
     * Converts the int to text so normalizeGrade can be reused; 26 gives "6".
     */
    public static String normalizeGradeText(int gradeId) {
        return String.valueOf(normalizeGrade("" + gradeId));
    }

    /**
     * Joins the digits without a separator, so (1, 23) gives "123".
     */
    public static String concatTwoInts(int a, int b) {
        return "" + String.valueOf(a) + String.valueOf(b);
    }

    public static String concatWithGrade(String prefix, String gradeId, String suffix) {
        return prefix + normalizeGrade(gradeId) + suffix;
    }

    /**
     * Example: ("25", 7) gives "guiding/special_list_5_7".
     */
    public static String guidingSpecialListKey(String gradeId, int subjectId) {
        return "guiding/special_list_" + normalizeGrade(gradeId) + "_" + subjectId;
    }

    // Builds a key of the form [number_grade_number_number_number]
    public static String underscoreKey(int subjectId, int grade, int term, int typeId, int paramTypeId) {
        // Only the grade is normalized; (3, 22, 1, 5, 0) gives "3_2_1_5_0".
        return String.valueOf(subjectId) + "_" + normalizeGradeText(grade) + "_" + String.valueOf(term) + "_" + String.valueOf(typeId) + "_" + String.valueOf(paramTypeId);
    }

    /**
     * A null argument appears as the text "null".
     */
    public static String concatStrings(String a, String b, String c) {
        return a + b + c;
    }
}
