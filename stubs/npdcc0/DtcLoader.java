// Stand-in for a code protector's runtime loader (not rebuilt here). The protector's library, which
// would register the native methods of protected classes, is not here: this does nothing.
package npdcc0;

public class DtcLoader {
    public static void registerNativesForClass(int index, Class<?> clazz) {
    }
}
