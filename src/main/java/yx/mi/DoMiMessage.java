/*
 * A single callback that receives an instant-message notifier event.
 */
package yx.mi;

import com.easemob.EMNotifierEvent;

/**
 * 即时消息事件的处理者，按代码登记在 YxGlobal 中
 */
public interface DoMiMessage {
    void onEvent(EMNotifierEvent event);
}
