/*
 * Single-method callback that is handed a likes count and a liked flag.
 */
package com.zalralor.useractions;

public interface OnUserActionLiked {

	void onLikedSuccess(int likesCount, boolean isLiked);
}
