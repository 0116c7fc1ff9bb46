/*
 * Nine animation phases, stepped through in a fixed sequence by explicit checks, not by ordinal.
 */
package top.talnovo.mivideoloadview;

public enum STATUS {
    MID_LOADING,
    FIRST_LOADING,
    SECOND_LOADING,
    THIRD_LOADING,
    //  加载完成
    LOADING_COMPLEATE,
    THIRD_DISMISS,
    FIRST_DISMISS,
    SECONED_DISMISS,
    MID_DISMISS
}
