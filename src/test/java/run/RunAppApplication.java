/*
 * Keeps the app's on-device data between test runs. onCreate() restores the saved folder over the
 * app's data directory and only then runs the normal start-up, while save() copies that directory
 * back into the saved folder. Both use one recursive copy. That copy does nothing when its source
 * is missing, and it overwrites files with the same name but never deletes any, so files missing
 * from the source stay in the target.
 */
package run;

import com.ralvalor.anchortool.TestAnchorToolApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The app under RunApp, with its data kept between runs as a device keeps it: the folder
 * run-data/ (or -Drun.data=DIR) is copied into the app's data directory before the app starts
 * and back after the run.
 */
public class RunAppApplication extends TestAnchorToolApplication {
    static final Path SAVED = new File(System.getProperty("run.data", "run-data")).toPath();

    @Override
    public void onCreate() {
        // Restoring first means the app's own start-up already sees the saved files.
        copy(SAVED, dataDir());
        super.onCreate();
    }

    Path dataDir() {
        // This is the parent of the files directory, so every folder beside files/ is saved and
        // restored along with it.
        return getFilesDir().getParentFile().toPath();
    }

    void save() {
        copy(dataDir(), SAVED);
    }

    private static void copy(Path from, Path to) {
        // A missing source, such as a first run with no saved folder, leaves the target as it is.
        if (!Files.isDirectory(from)) {
            return;
        }
        // Files.walk lists a directory before its contents, so each folder is created before any
        // file is copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string, because resolving a Path from another
                // file system against the target would throw.
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
