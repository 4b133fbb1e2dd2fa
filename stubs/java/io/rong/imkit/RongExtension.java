// Stand-in for RongCloud's IMKit 2.x (io.rong.imkit.RongExtension): the conversation's input bar.
package io.rong.imkit;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * A text box with a send button that sends a TextMessage, and below it one button per plugin of
 * the registered extension modules; a tap calls the plugin's onClick with the hosting fragment.
 */
public class RongExtension extends LinearLayout {
    private final String targetId;

    public RongExtension(final Fragment fragment, final Conversation.ConversationType type, final String targetId) {
        super(fragment.getContext());
        this.targetId = targetId;
        setOrientation(VERTICAL);
        LinearLayout input = new LinearLayout(getContext());
        final EditText text = new EditText(getContext());
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(v -> {
            if (text.getText().toString().trim().isEmpty()) return;
            RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text.getText().toString())),
                    null, null, null);
            text.setText("");
        });
        input.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        input.addView(send);
        addView(input);
        LinearLayout plugins = new LinearLayout(getContext());
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(type)) {
                Button button = new Button(getContext());
                button.setText(plugin.obtainTitle(getContext()));
                button.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(getContext()), null, null);
                button.setOnClickListener(v -> plugin.onClick(fragment, this));
                plugins.addView(button);
            }
        }
        addView(plugins);
    }

    public String getTargetId() {
        return targetId;
    }
}
