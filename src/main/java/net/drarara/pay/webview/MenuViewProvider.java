/*
 * Supplies the title bar's right-hand menu views. MenuJsExecutor reports menu visibility through
 * setMenuVisible.
 */
package net.drarara.pay.webview;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** 标题栏右侧菜单的视图 */
public interface MenuViewProvider {

    ImageView getMenuIcon();

    void setMenuVisible(boolean status);

    TextView getMenuText();

    ViewGroup getMenuLayout();
}
