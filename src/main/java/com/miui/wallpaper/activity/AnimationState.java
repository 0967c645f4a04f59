/*
 * Three states, named after the love, apply and lockscreen buttons, held in
 * PreviewActivity.animationState.
 */
package com.miui.wallpaper.activity;

enum AnimationState {
    LOVE,
    APPLY,
    LOCKSCREEN
}
