package com.lanterel.instantgame.model.user;

/**
 * 设置列表的一行：分组头(SetItem(true)，可带文字)或带点击动作的行。
 * type：1 开关，2 进入下一页，-1 退出登录
 */
public class SetItem {

    public interface ClickLisener {
        void onclick();
    }

    private boolean head;
    // 行标题
    private String title;
    // 分组头的文字
    private String text;
    // 行右侧的文字(如“已绑定”)
    private String name;
    private int type;
    private boolean checked;
    public ClickLisener listener;

    public SetItem(boolean head) {
        this.head = head;
        // 分组头也会收到点击，点击不做事
        this.listener = new ClickLisener() {
            @Override
            public void onclick() {
            }
        };
    }

    public SetItem(String title, ClickLisener listener) {
        this.title = title;
        this.listener = listener;
    }

    public boolean isHead() {
        return head;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ClickLisener getListener() {
        return listener;
    }
}
