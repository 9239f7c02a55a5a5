/*
 * Base presenter that keeps its view reference non-null at all times. The constructor builds a
 * no-op proxy of the view interface, and attachView and detachView switch mView between the real
 * view and that proxy. The error handler forwards each error to whatever mView holds when the
 * error is reported.
 */
package com.rentaria.elevate.mobile.core.presenter;

import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;
import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;

import java.lang.reflect.Proxy;

/**
 * Base of the screen presenters. While no view is attached, mView and getView() hold a stand-in
 * built from the view class that ignores every call (and returns false, 0 or null), so results
 * arriving after the screen has gone need no null checks.
 */
public abstract class BasePresenter<V extends View> {

    /**
     * Protected so subclasses can call it directly; assigning null to it bypasses the proxy and
     * brings null checks back.
     */
    protected V mView;

    private final V mNoView;

    /**
     * Shows errors on whichever view is attached when the error arrives.
     */
    private final BaseErrorHandler<Object> mBaseErrorHandler =
            new BaseErrorHandler<>(new BaseErrorHandlerView() {
                @Override
                public void showConnectionLostErrorMessage() {
                    mView.showConnectionLostErrorMessage();
                }

                @Override
                public void showGeneralErrorMessage(int errorCode) {
                    mView.showGeneralErrorMessage(errorCode);
                }
            });

    protected BasePresenter(Class<V> viewClass) {
        // Built once per presenter and reused on every detach, so detaching allocates nothing.
        mNoView = createNoView(viewClass);
        mView = mNoView;
    }

    public void attachView(V view) {
        // A null argument counts as detaching.
        mView = view != null ? view : mNoView;
    }

    public void detachView() {
        mView = mNoView;
    }

    public V getView() {
        return mView;
    }

    protected BaseErrorHandler<Object> getBaseErrorHandler() {
        return mBaseErrorHandler;
    }

    @SuppressWarnings("unchecked")
    private static <V> V createNoView(final Class<V> viewClass) {
        // The proxy implements only the given view interface and is defined in that interface's
        // class loader. Every call on it goes to the handler below.
        return (V) Proxy.newProxyInstance(viewClass.getClassLoader(), new Class<?>[]{viewClass},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals":
                            // Identity behaviour applies only to Object's own equals, hashCode and
                            // toString; an interface method with the same name falls through to
                            // the default value.
                            if (method.getDeclaringClass() == Object.class) {
                                // Without this case equals would return the default false, even
                                // when the proxy is compared with itself.
                                return proxy == args[0];
                            }
                            break;
                        case "hashCode":
                            if (method.getDeclaringClass() == Object.class) {
                                // Without this case every proxy would report a hash code of 0.
                                return System.identityHashCode(proxy);
                            }
                            break;
                        case "toString":
                            if (method.getDeclaringClass() == Object.class) {
                                return "no " + viewClass.getSimpleName() + " attached";
                            }
                            break;
                    }
                    // Any other method gets the zero value of its return type: a boolean query on
                    // a detached view reads false, and an object result reads null.
                    return defaultValue(method.getReturnType());
                });
    }

    private static Object defaultValue(Class<?> type) {
        // All reference types and void give null. Boxed types such as Integer are not primitive,
        // so they get null too, not 0.
        if (!type.isPrimitive() || type == void.class) {
            return null;
        } else if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        // Only double can reach this line, because the other seven primitives and void are handled
        // above.
        return 0d;
    }
}
