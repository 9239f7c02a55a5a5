package com.rentaria.elevate.mobile.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the screens that want to hear of server-side changes to the guide, the channel list and the
 * available products.
 */
@Singleton
public class MessageHandler {

    public interface MessageHandlerListener {
        void onEpgUpdated();

        void onChannelListUpdated();

        void onProductsUpdated();
    }

    private final List<MessageHandlerListener> mListeners = new CopyOnWriteArrayList<>();

    @Inject
    public MessageHandler() {
    }

    /** A listener already added is not added twice. */
    public void addListener(MessageHandlerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MessageHandlerListener listener) {
        mListeners.remove(listener);
    }
}
