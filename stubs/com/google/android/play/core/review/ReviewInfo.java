// Stand-in for Play in-app review's ReviewInfo: toString tells whether launching its flow shows nothing (isNoOp).
package com.google.android.play.core.review;

public class ReviewInfo {
    private final boolean noOp;

    ReviewInfo(boolean noOp) {
        this.noOp = noOp;
    }

    @Override
    public String toString() {
        return "ReviewInfo{isNoOp=" + noOp + "}";
    }
}
