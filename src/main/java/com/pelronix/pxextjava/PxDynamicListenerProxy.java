/*
 * Serves as the InvocationHandler behind the interface listener proxies. Each proxy call is
 * flattened into a method name, an argument count and a text encoding of its arguments. These go
 * to native code together with up to ten object arguments. The native result is then read back and
 * converted to the method's declared return type. The per-instance listener name tells native code
 * which listener fired. globalInvoke is static and takes that name explicitly.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import com.pelronix.PxNative;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PxDynamicListenerProxy implements InvocationHandler {

	private  static String Tag = "Tag"+" pelronix"+" PxExtJava"+ " PxNative"+ " PxDynamicListenerProxy";
	// real object name
	public String str_listener_name;
	
	public void  SetListenerName(String str_custom_name)
	{
		str_listener_name = str_custom_name;
	}

	public PxDynamicListenerProxy(String str_custom_name) {
		this.SetListenerName(str_custom_name);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Every proxied method, including equals, hashCode and toString from Object, arrives here
		// and goes to native code.
		return globalInvoke(this.str_listener_name, proxy, method, args);
	}

	public static Object globalInvoke(String    strObjName,Object proxy, Method method, Object[] args) throws Throwable {

		try {
			int      n_count = 0;
			String   str_fun_name = method.getName();
			String   str_params = "";
			// The object arrays are always allocated with ten slots, and n_obj_count reports how
			// many are filled.
			int      n_obj_max = 10;
			int      n_obj_count = 0;
			Object[] objs = new Object[n_obj_max];
			Object[] objTypes = new Object[n_obj_max];
			if (args != null && args.length > 0) {
				n_count = args.length;
		int nIndex = 0;
		for (Object arg : args) {
			// The separator is added before every token except the first.
			if (!str_params.isEmpty()) {
				str_params += "@|@";
			}
			if (arg instanceof Boolean) {
				str_params += "Z:" + ((Boolean) arg).booleanValue();
			} else if (arg instanceof boolean[]) {
				boolean[] array = (boolean[])  arg;
				str_params += "ZA" + array.length + ":";
				int nItem = 0;
				for (boolean tempObj : array) {
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += ",";
					}
				}
			} else if (arg instanceof Byte) {
				str_params += "B:" + ((Byte) arg).byteValue();
			} else if (arg instanceof byte[]) {
				byte[] array = (byte[])  arg;
				str_params += "BA" + array.length + ":";
				int nItem = 0;
				for (byte tempObj : array) {
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += ",";
					}
				}
			} else if (arg instanceof Character) {
				// The character itself is written, not its code: 'x' gives "C:x".
				str_params += "C:" + ((Character) arg).charValue();
			} else if (arg instanceof char[]) {
				char[] array = (char[])  arg;
				str_params += "CA" + array.length + ":";
				int nItem = 0;
				for (char tempObj : array) {
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += ",";
					}
				}
			} else if (arg instanceof Short) {
				str_params += "S:" + ((Short) arg).shortValue();
			} else if (arg instanceof short[]) {
				short[] array = (short[])  arg;
				str_params += "SA" + array.length + ":";
				int nItem = 0;
				for (short tempObj : array) {
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += ",";
					}
				}
			} else if (arg instanceof Integer) {
				str_params += "I:" + ((Integer) arg).intValue();
			} else if (arg instanceof int[]) {
				int[] array = (int[])  arg;
				str_params += "IA" + array.length + ":";
				int nItem = 0;
				for (int tempObj : array) {
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += ",";
					}
				}
			} else if (arg instanceof Long) {
				str_params += "J:" + ((Long) arg).longValue();
			} else if (arg instanceof long[]) {
				long[] array = (long[])  arg;
				str_params += "JA" + array.length + ":";
				int nItem = 0;
				for (long tempObj : array) {
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += ",";
					}
				}
			} else if (arg instanceof Float) {
				str_params += "F:" + ((Float) arg).floatValue();
			} else if (arg instanceof float[]) {
				float[] array = (float[])  arg;
				str_params += "FA" + array.length + ":";
				int nItem = 0;
				for (float tempObj : array) {
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += ",";
					}
				}
			} else if (arg instanceof Double) {
				str_params += "D:" + ((Double) arg).doubleValue();
			} else if (arg instanceof double[]) {
				double[] array = (double[])  arg;
				str_params += "DA" + array.length + ":";
				int nItem = 0;
				for (double tempObj : array) {
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += ",";
					}
				}
			} else if (arg instanceof String) {
				str_params += "L:" + arg;
			} else if (arg instanceof String[]) {
				// A null element is appended as the text "null" by string concatenation.
				String[] array = (String[])  arg;
				str_params += "LA" + array.length + ":";
				int nItem = 0;
				for (String tempObj : array) {
					
					str_params += tempObj;
					if (++nItem != array.length) {
						str_params += "]|[";
					}
				}
			} else if (arg instanceof Object) {
				// Beyond ten objects the argument is only printed and is not added to objs.
				if (n_obj_count < n_obj_max) {
					str_params += "O:" + n_obj_count;
					objs[n_obj_count] = arg;
					objTypes[n_obj_count] = arg.getClass().getName().replace('.', '/');
					n_obj_count++;
				} else {
					//error
					System.out.println("PxDynamicListenerProxy Object count n_obj_count: " + n_obj_count + " >= n_obj_max:" + n_obj_max);
				}
				
			} else {
				//error
				System.out.println("PxDynamicListenerProxy  nIndex: " + nIndex + " do not support type " +arg);
				// Only a null argument reaches this branch, since every non-null value is an
				// Object; a null second argument gives "L:1_error_type".
				str_params += "L:"+nIndex+"_error_type";
			}
			nIndex++;

		}
		
	} else {
		// A method with no arguments sends a count of 0 and an empty parameter string.
		n_count = 0;
		str_params = "";

	}
			Log.i(Tag,"PxDynamicListenerProxy globalInvoke strObjName: " + strObjName + " str_fun_name:"+str_fun_name+ " n_count:"+n_count+ " str_params:"+str_params );

			// Afterward, the result is read by declared return type. void reads nothing. Numeric
			// types read a double and narrow it: 300.0 for a byte method gives (byte)300 = 44, and
			// 65.0 for a char method gives 'A'.
			PxNative.pxListenerInvoke(  strObjName,   str_fun_name,  n_count,  str_params,  objs,  objTypes,  n_obj_count);
			
            // convert the native result to the method's return type
            if (method.getReturnType() == void.class) {
            	//Do not callback
            	return null;
            } else if (method.getReturnType() == Boolean.class || method.getReturnType() == boolean.class) {
            	//返回bool
            	return PxNative.nativeListenerResultBoolean();
            } else if (method.getReturnType() == Byte.class || method.getReturnType() == byte.class) {
            	//返回byte
            	return Double.valueOf(PxNative.nativeListenerResultNumber()).byteValue();
            } else if (method.getReturnType() == Character.class || method.getReturnType() == char.class) {
            	//返回char
            	return (char)Double.valueOf(PxNative.nativeListenerResultNumber()).intValue();
            } else if (method.getReturnType() == Short.class || method.getReturnType() == short.class) {
            	//返回short
            	return Double.valueOf(PxNative.nativeListenerResultNumber()).shortValue();
            } else if (method.getReturnType() == Integer.class || method.getReturnType() == int.class) {
            	//返回int
            	return Double.valueOf(PxNative.nativeListenerResultNumber()).intValue();
            } else if (method.getReturnType() == Long.class || method.getReturnType() == long.class) {
            	//返回long
            	return Double.valueOf(PxNative.nativeListenerResultNumber()).longValue();
            } else if (method.getReturnType() == Float.class || method.getReturnType() == float.class) {
            	//返回float
            	return Double.valueOf(PxNative.nativeListenerResultNumber()).floatValue();
            } else if (method.getReturnType() == Double.class || method.getReturnType() == double.class) {
            	//返回double
            	return Double.valueOf(PxNative.nativeListenerResultNumber());
            } else if (method.getReturnType() == String.class) {
            	//返回字符串
            	return PxNative.nativeListenerResultString();
            } else if (method.getReturnType() == Object.class) {
            	//返回对象
            	return PxNative.nativeListenerResultObject();
            }
            // Every other reference return type also reads the object result, so its class must
            // match the declared type or the proxy call throws ClassCastException.
            return PxNative.nativeListenerResultObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after a caught Exception; for a primitive return type, this null makes the
		// proxy call throw NullPointerException.
		return null;
	}

}
