package com.pelronix.pxextjava;

import java.lang.reflect.Method;

import javassist.util.proxy.MethodHandler;

/**
 * Handler of a listener made for an abstract class: each abstract method called on it goes to
 * native code under str_listener_name, as PxDynamicListenerProxy does for interfaces.
 */
public class PxDynamicListenerAbstract implements MethodHandler {

	// listener class the proxy extends
	public String str_listener_class;
	// real object name
	public String str_listener_name;

	public PxDynamicListenerAbstract(String str_listener_class, String str_custom_name) {
		this.str_listener_class = str_listener_class;
		this.str_listener_name = str_custom_name;
	}

	@Override
	public Object invoke(Object self, Method thisMethod, Method proceed, Object[] args) throws Throwable {
		return PxDynamicListenerProxy.globalInvoke(this.str_listener_name, self, thisMethod, args);
	}
}
