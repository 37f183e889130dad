/*
 * Creates runtime listener objects whose calls are routed to native code under a caller-chosen
 * name. Interfaces become java.lang.reflect.Proxy instances handled by PxDynamicListenerProxy.
 * Abstract classes become javassist subclasses whose abstract methods go to
 * PxDynamicListenerAbstract. NewDynamicListener keeps each object it creates in a lock-guarded
 * static list until RemoveDxDynamicObj drops it. SetStaticListener and SetStaticObjListener build
 * an interface proxy and pass it to a named setter by reflection, without adding it to that list.
 * Class-lookup, method-lookup and invocation failures are printed and swallowed rather than
 * thrown.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javassist.util.proxy.MethodFilter;
import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

public class PxDynamicListenerMgr   {

	private static String Tag = "Tag"+" pelronix"+" PxExtJava"+ " PxNative"+ " PxDynamicListenerMgr";
	/**
	 * Holds the objects from NewDynamicListener; entries are matched by identity, so removal needs
	 * the exact reference that was returned.
	 */
	private static List<Object> sPxDynamicObject = new ArrayList<Object>();
	/**
	 * Guards every add to and remove from sPxDynamicObject.
	 */
	private static ReentrantLock  sListLock = new ReentrantLock();
	
	/**
	 * Removes the first entry identical (==) to the argument and unlocks on both the found and
	 * not-found paths. equals() is never consulted, and an object not in the list only produces an
	 * error log.
	 */
	public  static void RemoveDxDynamicObj(Object dx_dynamic_listener_proxy) {
		sListLock.lock();
		for (int i = 0; i < sPxDynamicObject.size(); i++) {
			if (sPxDynamicObject.get(i) == dx_dynamic_listener_proxy) {
				sPxDynamicObject.remove(i);
				Log.i(Tag,"RemoveDxDynamicObj success! in for All Count:" + sPxDynamicObject.size()+ " index:"+i);
				sListLock.unlock();
				return;
			}
		}
		sListLock.unlock();
		Log.e(Tag, "RemoveDxDynamicObj error! ");
	}

	public  static Object NewDynamicListener(String str_listener_class, String str_custom_name) {
		Object dx_dynamic_listener_proxy = null;

		try {
			Log.i(Tag,"NewDynamicListener str_listener_class: "+str_listener_class + " str_custom_name:"+str_custom_name);
			// An unknown class name throws ClassNotFoundException, which is caught below, so the
			// method returns null.
			Class<?>  sepcification = Class.forName(str_listener_class); 
			if (sepcification.isInterface()) {
				// sepcification为接口类
				dx_dynamic_listener_proxy = Proxy.newProxyInstance(sepcification.getClassLoader(), new Class[] { sepcification },
						new PxDynamicListenerProxy(str_custom_name));
			} else if (Modifier.isAbstract(sepcification.getModifiers())) {
				// sepcification为抽象类
				ProxyFactory factory = new ProxyFactory(); 
				factory.setSuperclass(sepcification); 
				// Only abstract methods reach the handler; concrete superclass methods keep their
				// own behavior in the generated subclass.
				factory.setFilter(new MethodFilter() {  
				    public boolean isHandled(Method m) {  
				        // only abstract methods are forwarded to the handler
				        if (Modifier.isAbstract(m.getModifiers())) {  
				            return true;
				        }  
				        return false;  
				    }  
				});  

				// newInstance needs an accessible no-argument constructor, and the handler is set
				// before the instance is returned, so no abstract call can run without one.
				Class c = factory.createClass();    
				dx_dynamic_listener_proxy = c.newInstance();
				((ProxyObject) dx_dynamic_listener_proxy).setHandler(new PxDynamicListenerAbstract(str_listener_class, str_custom_name));

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SetStaticListener Exception "+e.getMessage());
		}
		// The result stays null, and nothing is tracked, for a class that is neither interface nor
		// abstract or after any caught exception.
		if (dx_dynamic_listener_proxy != null) {
			sListLock.lock();
		    sPxDynamicObject.add(dx_dynamic_listener_proxy);
			sListLock.unlock();
			// Concatenating the proxy calls its toString, which for an interface proxy goes
			// through the handler to native code as a "toString" call.
			Log.i(Tag, "NewDynamicListener New success "+dx_dynamic_listener_proxy+" ! All Count:" + sPxDynamicObject.size());
		}

		return dx_dynamic_listener_proxy;
	}

	/**
	 * getDeclaredMethod finds only a setter declared in str_main_class itself, taking exactly one
	 * parameter of the listener type.
	 */
	public  static void SetStaticListener(String str_main_class, String str_listener_class, String str_fun_name, String str_custom_name) {

		try {
			Log.i(Tag,"SetListener str_main_class:"+str_main_class + " str_listener_class:"+str_listener_class + " str_fun_name:"+str_fun_name + " str_custom_name:"+str_custom_name);
			Class<?>  sepcification = Class.forName(str_listener_class); 
			// Proxy.newProxyInstance accepts only interfaces, so str_listener_class must name one
			// here.
			Object dx_dynamic_listener_proxy = Proxy.newProxyInstance(sepcification.getClassLoader(), new Class[] { sepcification },
					new PxDynamicListenerProxy(str_custom_name));

			try {
				Class<?> mainClass = Class.forName(str_main_class);
				Method method_setListener = mainClass.getDeclaredMethod(str_fun_name, sepcification);
				// setAccessible lets private or package-private setters be invoked.
				method_setListener.setAccessible(true);
				Object returnObj = null;
				try {
					// The Class object is passed as receiver, which Method.invoke ignores only for
					// static methods, so the setter is expected to be static.
					returnObj = method_setListener.invoke(mainClass, dx_dynamic_listener_proxy);
					if (returnObj != null) {
						System.out.println("class:" + str_main_class + " method:" + str_fun_name + " ret:" + returnObj.toString());
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					System.out.println("SetStaticListener IllegalAccessException "+e.getMessage());
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					System.out.println("SetStaticListener InvocationTargetException "+e.getMessage());

				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				System.out.println("SetStaticListener NoSuchMethodException "+e.getMessage());

			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.out.println("SetStaticListener ClassNotFoundException "+e.getMessage());
		}


	}

	/**
	 * Same flow as SetStaticListener, but the setter is invoked on cur, so instance setters work;
	 * for a static setter cur is ignored.
	 */
	public  static void SetStaticObjListener(Object cur, String str_main_class, String str_listener_class, String str_fun_name, String str_custom_name) {

		try {
			Log.i(Tag,"SetStaticObjListener str_main_class:"+str_main_class + " str_listener_class:"+str_listener_class + " str_fun_name:"+str_fun_name + " str_custom_name:"+str_custom_name);
			Class<?>  sepcification = Class.forName(str_listener_class); 
			Object dx_dynamic_listener_proxy = Proxy.newProxyInstance(sepcification.getClassLoader(), new Class[] { sepcification },
					new PxDynamicListenerProxy(str_custom_name));

			try {  
				Class<?> mainClass = Class.forName(str_main_class);
				Method method_setListener = mainClass.getDeclaredMethod(str_fun_name, sepcification);
				method_setListener.setAccessible(true);
				Object returnObj = null;
				try {
					returnObj = method_setListener.invoke(cur, dx_dynamic_listener_proxy);
					if (returnObj != null) {
						System.out.println("SetStaticObjListener class:" + str_main_class + " method:" + str_fun_name + " ret:" + returnObj.toString());
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					System.out.println("SetStaticObjListener IllegalAccessException "+e.getMessage());
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					System.out.println("SetStaticObjListener InvocationTargetException "+e.getMessage());

				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				System.out.println("SetStaticObjListener NoSuchMethodException "+e.getMessage());

			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.out.println("SetStaticObjListener ClassNotFoundException "+e.getMessage());
		}


	}
}
