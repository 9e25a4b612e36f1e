/*
 * An empty class that has only a no-argument constructor and holds no state.
 */
package cn.com.eomdou.domain;

public class Parts {
	public Parts() {
	}
}
