/*
 * Static helpers that test values for emptiness and call methods by name through reflection.
 * invokeMethod gets its method from findMethod, which starts at the target's runtime class (or the
 * named class) and walks up through each superclass. It then invokes that method on the target, or
 * with a null receiver for the className form. With explicit types each class is searched by exact
 * signature with getDeclaredMethod. Without them, each declared method is checked by name and by
 * matches against the actual arguments. Every method found is made accessible, so private and
 * protected members can be called too.
 */
package com.pelrimex.common.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * 通用的判断与反射调用方法，全部是Static的方法
 */
public class AlgorithmicUtils {

	/**
	 * 判断对象是否为空：null，或者去掉首尾空白后长度为0的字符序列。
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// Only character sequences are inspected, and only after trimming, so "  " counts as
			// empty while an empty collection or array does not.
			return obj.toString().trim().length() == 0;
		}
		return false;
	}

	/**
	 * 判断传入的对象中是否有任一为空。
	 */
	public static boolean hasEmpty(Object... objs) {
		// A null varargs array counts as empty, but a call with no arguments passes a zero-length
		// array and returns false.
		if (objs == null) {
			return true;
		}
		for (Object obj : objs) {
			if (isEmpty(obj)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 调用对象的方法（包括父类中的方法，以及非公共的方法）。
	 *
	 * @param target
	 *            被调用的对象
	 * @param methodName
	 *            方法名
	 * @param args
	 *            参数，null表示无参数
	 * @param types
	 *            参数类型，null表示根据参数推断
	 * @return 方法的返回值
	 * @throws Exception
	 *             找不到方法或调用失败时抛出，由调用者处理
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args, Class<?>[] types) throws Exception {
		Object[] params = args == null ? new Object[0] : args;
		// target must not be null, since its runtime class is read; an exception thrown inside the
		// called method arrives wrapped in InvocationTargetException.
		return findMethod(target.getClass(), methodName, params, types).invoke(target, params);
	}

	/**
	 * 调用指定类的静态方法。
	 *
	 * @param className
	 *            类的完整名称
	 */
	public static Object invokeMethod(String className, String methodName, Object[] args, Class<?>[] types) throws Exception {
		Object[] params = args == null ? new Object[0] : args;
		// Passing null as the receiver works only for static methods; if an instance method is
		// found here, invoke throws.
		return findMethod(Class.forName(className), methodName, params, types).invoke(null, params);
	}

	/**
	 * 从类本身开始，逐级向父类查找名称和参数都匹配的方法。
	 */
	private static Method findMethod(Class<?> cls, String methodName, Object[] params, Class<?>[] types) throws NoSuchMethodException {
		for (Class<?> current = cls; current != null; current = current.getSuperclass()) {
			if (types != null) {
				try {
					Method method = current.getDeclaredMethod(methodName, types);
					method.setAccessible(true);
					return method;
				} catch (NoSuchMethodException e) {
					// With explicit types, a class that lacks an exact match is skipped without
					// the name-and-argument scan below.
					continue;
				}
			}
			for (Method method : current.getDeclaredMethods()) {
				// When several overloads accept the arguments, the first in getDeclaredMethods
				// order wins, and the JDK does not specify that order.
				if (method.getName().equals(methodName) && matches(method.getParameterTypes(), params)) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + methodName);
	}

	/**
	 * 参数个数相同，且每个参数为null（非基本类型时）或者可以赋值给对应的参数类型。
	 */
	private static boolean matches(Class<?>[] paramTypes, Object[] params) {
		if (paramTypes.length != params.length) {
			return false;
		}
		for (int i = 0; i < paramTypes.length; i++) {
			// 基本类型取其包装类：基本类型数组的元素取出时已装箱
			Class<?> type = paramTypes[i].isPrimitive() ? Array.get(Array.newInstance(paramTypes[i], 1), 0).getClass() : paramTypes[i];
			// Example for foo(int, String): {5, null} matches, since 5 is an Integer and null fits
			// the reference type; {null, "x"} fails because null cannot be passed as an int.
			if (params[i] == null ? paramTypes[i].isPrimitive() : !type.isInstance(params[i])) {
				return false;
			}
		}
		return true;
	}
}
