/*
 * Takes the default plugin list for a conversation type, removes the first FilePlugin it finds,
 * and appends VideoPlugin and then RedPacketPlugin after the remaining defaults. It does this for
 * every conversation type.
 */
package com.calnotix.astraea.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Replaces the default file plugin with the app's video and red packet plugins.
 */
public class CustomExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        IPluginModule pluginToRemove = null;
        for (IPluginModule module : pluginModules) {
            if (module instanceof FilePlugin) {
                pluginToRemove = module;
                break;
            }
        }
        // The removal happens after the loop because removing an element while iterating the list
        // with for-each would throw ConcurrentModificationException.
        if (pluginToRemove != null) {
            pluginModules.remove(pluginToRemove);
        }
        pluginModules.add(new VideoPlugin());
        pluginModules.add(new RedPacketPlugin());
        return pluginModules;
    }
}
