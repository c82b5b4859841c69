/*
 * Copies a jar entry by entry, running each class file through ASM's ClassRemapper so that every
 * type name under org/jetbrains/kotlin/com/intellij/ loses its org/jetbrains/kotlin/ part, while
 * all other entries are copied byte for byte.
 */
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * kotlin-android-extensions.jar is built against kotlin-compiler-embeddable (IntelliJ classes relocated to
 * org.jetbrains.kotlin.com.intellij), kotlin-maven-plugin runs the plain kotlin-compiler (com.intellij).
 * Undo that relocation so the plugin loads: java -cp asm.jar:asm-commons.jar Unshade.java in.jar out.jar
 */
public class Unshade {
  public static void main(String[] args) throws Exception {
    String prefix = "org/jetbrains/kotlin/com/intellij/";
    Remapper remapper = new Remapper() {
      @Override public String map(String name) {
        // Only names with the full prefix change, e.g.
        // "org/jetbrains/kotlin/com/intellij/psi/PsiElement" becomes
        // "com/intellij/psi/PsiElement".
        return name.startsWith(prefix) ? name.substring("org/jetbrains/kotlin/".length()) : name;
      }
    };
    try (JarFile in = new JarFile(args[0]); JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
      for (JarEntry e : Collections.list(in.entries())) {
        byte[] bytes = in.getInputStream(e).readAllBytes();
        if (e.getName().endsWith(".class")) {
          // Flags 0 recompute no frames or max sizes, so ASM needs no class loading and keeps the
          // existing ones, with their names remapped.
          ClassWriter writer = new ClassWriter(0);
          new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
          bytes = writer.toByteArray();
        }
        // Only the name is carried over, so the output gets the stream's default compression and a
        // fresh entry time.
        out.putNextEntry(new JarEntry(e.getName()));
        out.write(bytes);
      }
    }
  }
}
