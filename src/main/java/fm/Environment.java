/*
 * Current DateExtensions tick count narrowed to int, keeping only its low 32 bits.
 */
package fm;

import java.util.Date;

public class Environment {

	public static int getTickCount() {
		return (int) DateExtensions.getTicks(new Date());
	}
	
}
