/*
 * Wraps a PopupWindow that offers camera and gallery choices. The caller's listener receives both
 * choice clicks and must call dismiss itself, while cancel dismisses through the same wrapper
 * method.
 */
package com.app.redshirt.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.redshirt.R;

/**
 * 上传图片的底部弹窗：拍照(tv_camera)、从相册选择(tv_photo)交给调用方的监听器处理，取消关闭弹窗。
 * 只提供 showAtLocation(View,…) 一种显示方式（不继承 PopupWindow，调用处传入的泛型 findViewById 结果才不会有歧义）
 */
public class UploadImagePOP {

    private final PopupWindow popupWindow;

    public UploadImagePOP(Context context, View.OnClickListener itemsOnClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.upload_image_pop, null);
        view.findViewById(R.id.tv_camera).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Full width, content height, and focusable so the popup takes key input and a back press
        // dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 点击弹窗外部关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Gravity and offsets are relative to the window holding parent, not to parent itself;
        // e.g. Gravity.BOTTOM with 0, 0 docks the popup at the bottom of that window.
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
