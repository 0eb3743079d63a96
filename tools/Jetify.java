import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Short driver for the Android Gradle plugin's jetifier (com.android.tools.build.jetifier:jetifier-processor):
 * rewrites AARs that were built against the old support library so that they name AndroidX.
 * Usage: java -cp <jetifier class path> tools/Jetify.java in.aar out.aar [in2.aar out2.aar ...]
 */
public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new LinkedHashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(files, true, false);
        System.out.println("Jetify: rewrote " + files.size() + " AAR(s) for AndroidX");
    }
}
