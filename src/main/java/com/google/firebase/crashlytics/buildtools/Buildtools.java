/*
 * Turns build outputs into files for the crash-reporting service and posts them over HTTP. The
 * shared instance from getInstance carries the User-Agent text, and a static, replaceable logger
 * receives every message through logD and logW. generateSymbolsFromDirectory pairs each stripped
 * native library with its unstripped twin. It reads the build id and architecture from the
 * stripped one and the function symbols from the unstripped one with jelf, and writes one text
 * file per pair. uploadMappingFile and uploadNativeSymbolFile each build a request path and hand
 * it to upload, which reads the service address from this property at every call.
 */
package com.google.firebase.crashlytics.buildtools;

import com.google.firebase.crashlytics.buildtools.log.CrashlyticsLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fornwall.jelf.ElfFile;
import net.fornwall.jelf.ElfNoteSection;
import net.fornwall.jelf.ElfSection;
import net.fornwall.jelf.ElfSectionHeader;
import net.fornwall.jelf.ElfSymbol;
import net.fornwall.jelf.ElfSymbolTableSection;

/**
 * Build-side work of the plugin: logging, mapping file ids, native symbol files, and uploads to the
 * crash-reporting service, whose address is the system property SERVICE_ADDRESS_PROPERTY.
 */
public class Buildtools {
  // Written into apps whose mapping file is not uploaded, so no upload can match it.
  public static final String DUMMY_MAPPING_ID = "00000000000000000000000000000000";

  /**
   * Read by upload on every call, never cached, so it can be set or cleared between uploads; the
   * upload tests clear it to reach the missing-address failure.
   */
  public static final String SERVICE_ADDRESS_PROPERTY = "crashlytics.serviceAddress";

  private static final Buildtools INSTANCE = new Buildtools();

  /**
   * Static, so setLogger changes where every instance's messages go; until then this lambda drops
   * all of them.
   */
  private static CrashlyticsLogger logger = (level, message, thrown) -> { };

  /**
   * Sent as the User-Agent until setBuildtoolsClientInfo replaces it with the title and version
   * joined by a slash.
   */
  private String clientInfo = "unknown";

  public static Buildtools getInstance() {
    return INSTANCE;
  }

  public static void setLogger(CrashlyticsLogger newLogger) {
    logger = newLogger;
  }

  public static void logD(String message) {
    logger.log(CrashlyticsLogger.Level.DEBUG, message, null);
  }

  public static void logW(String message, Throwable thrown) {
    logger.log(CrashlyticsLogger.Level.WARNING, message, thrown);
  }

  // Sent as the User-Agent of every upload.
  public void setBuildtoolsClientInfo(String title, String version) {
    this.clientInfo = title + "/" + version;
  }

  /**
   * A random UUID has 36 characters with four hyphens, so removing them leaves 32 lowercase hex
   * digits, different on every call.
   */
  public String generateMappingFileId() {
    return UUID.randomUUID().toString().replace("-", "");
  }

  /**
   * Writes one symbol file into outputDir for each library under strippedDir whose twin, with the
   * same ABI folder and file name, lies under unstrippedDir. The header comes from the stripped
   * library, which is the one that ships; the functions come from the unstripped one.
   */
  public void generateSymbolsFromDirectory(File unstrippedDir, File strippedDir, File outputDir) throws IOException {
    // Built once, then looked up by the same ABI-folder/file-name key for every stripped library.
    Map<String, Path> unstripped = librariesUnder(unstrippedDir);
    // Created even when no pair matches, so the folder exists after the task in every case.
    Files.createDirectories(outputDir.toPath());
    for(Map.Entry<String, Path> stripped : librariesUnder(strippedDir).entrySet()) {
      // A stripped library only matches a twin with the same ABI folder and file name; for
      // example, x86_64/libone.so never pairs with arm64/libone.so.
      Path twin = unstripped.get(stripped.getKey());
      if(twin == null) {
        logW("No unstripped library for " + stripped.getValue() + " under " + unstrippedDir + "; skipped", null);
        continue;
      }
      String name = stripped.getValue().getFileName().toString();
      ElfFile strippedElf = ElfFile.from(stripped.getValue().toFile());
      // The build id comes from the stripped file so that it names the library that ships; without
      // one there is no file name to write, so the pair is skipped.
      String buildId = buildIdOf(strippedElf);
      if(buildId == null) {
        logW("No GNU build id in " + stripped.getValue() + "; skipped", null);
        continue;
      }
      // For example, libsymbols.so with build id <id> gives libsymbols.so-<id>.sym; a second run
      // with the same pair overwrites it.
      File symbolFile = new File(outputDir, name + "-" + buildId + ".sym");
      try (PrintWriter out = new PrintWriter(symbolFile, StandardCharsets.UTF_8)) {
        out.println("library " + name);
        out.println("architecture " + architectureOf(strippedElf));
        out.println("buildId " + buildId);
        // The unstripped twin is parsed only here, for its functions; an ELF parse failure
        // propagates and stops the loop.
        for(ElfSymbol symbol : functionsOf(ElfFile.from(twin.toFile()))) {
          // Address and size are unpadded lowercase hex; for example, a function at 0x10f9 of 15
          // bytes named square is written as "10f9 f square".
          out.println(Long.toHexString(symbol.st_value) + " " + Long.toHexString(symbol.st_size) + " " + symbol.getName());
        }
      }
      logD("Wrote native symbol file " + symbolFile);
    }
  }

  // Keyed by ABI folder and file name, as ndk-build lays libraries out in obj/local/<abi> and libs/<abi>.
  private static Map<String, Path> librariesUnder(File dir) throws IOException {
    // Files.walk recurses and includes the root itself; try-with-resources closes the stream,
    // which holds open directory handles.
    try (Stream<Path> files = Files.walk(dir.toPath())) {
      // The key is parent folder name plus file name, so a .so directly under dir is keyed by
      // dir's own name; on a duplicate key the first path walked wins, and TreeMap makes the
      // processing order sorted by key.
      return files.filter(path -> Files.isRegularFile(path) && path.getFileName().toString().endsWith(".so"))
              .collect(Collectors.toMap(path -> path.getParent().getFileName() + "/" + path.getFileName(), path -> path, (a, b) -> a, TreeMap::new));
    }
  }

  private static String buildIdOf(ElfFile elf) {
    // Only note sections are scanned, and the first GNU build-id note wins; null means none was
    // found and the caller skips the library.
    for(ElfSection section : elf.sectionsOfType(ElfSectionHeader.SHT_NOTE)) {
      ElfNoteSection note = (ElfNoteSection) section;
      if(note.n_type == ElfNoteSection.NT_GNU_BUILD_ID && "GNU".equals(note.getName())) {
        StringBuilder hex = new StringBuilder();
        for(byte b : note.descriptorBytes()) {
          // %02x on a byte gives two lowercase hex digits even for negative bytes, so a 20-byte id
          // becomes 40 characters.
          hex.append(String.format("%02x", b));
        }
        return hex.toString();
      }
    }
    return null;
  }

  private static String architectureOf(ElfFile elf) {
    // Maps the ELF e_machine code to the ABI name written in the header; any other machine yields
    // "machine-" followed by its number.
    switch(elf.e_machine) {
      case ElfFile.ARCH_ARM: return "arm";
      case ElfFile.ARCH_AARCH64: return "arm64";
      case ElfFile.ARCH_i386: return "x86";
      case ElfFile.ARCH_X86_64: return "x86_64";
      case ElfFile.ARCH_MIPS: return "mips";
      default: return "machine-" + elf.e_machine;
    }
  }

  // The defined functions of .symtab, or of .dynsym when the library has no .symtab, by address.
  private static List<ElfSymbol> functionsOf(ElfFile elf) {
    // .symtab is preferred because stripping removes it, while .dynsym keeps only exported
    // symbols.
    ElfSymbolTableSection table = elf.getSymbolTableSection();
    if(table == null) {
      table = elf.getDynamicSymbolTableSection();
    }
    List<ElfSymbol> functions = new ArrayList<>();
    // With neither table the list stays empty and the symbol file holds only its three header
    // lines.
    for(ElfSymbol symbol : table == null ? new ElfSymbol[0] : table.symbols) {
      // Section index 0 is SHN_UNDEF in ELF, so functions imported from other libraries are left
      // out.
      if(symbol.getType() == ElfSymbol.STT_FUNC && symbol.st_shndx != 0) {
        functions.add(symbol);
      }
    }
    // Sorting by address, then name, keeps aliases at one address in a fixed order, so repeated
    // runs write identical files.
    functions.sort(Comparator.comparingLong((ElfSymbol symbol) -> symbol.st_value).thenComparing(ElfSymbol::getName));
    return functions;
  }

  // The obfuscator id and version go along as query parameters when they are known.
  public void uploadMappingFile(File mappingFile, String mappingFileId, String obfuscatorId, String obfuscatorVersion) throws IOException {
    // Only null omits a parameter; an empty string is still sent as an empty value.
    List<String> parameters = new ArrayList<>();
    if(obfuscatorId != null) {
      parameters.add("obfuscatorId=" + URLEncoder.encode(obfuscatorId, StandardCharsets.UTF_8));
    }
    if(obfuscatorVersion != null) {
      parameters.add("obfuscatorVersion=" + URLEncoder.encode(obfuscatorVersion, StandardCharsets.UTF_8));
    }
    upload("mappingFiles/" + mappingFileId + (parameters.isEmpty() ? "" : "?" + String.join("&", parameters)), mappingFile);
  }

  public void uploadNativeSymbolFile(File symbolFile) throws IOException {
    // The file name is encoded because it becomes one path segment under symbolFiles.
    upload("symbolFiles/" + URLEncoder.encode(symbolFile.getName(), StandardCharsets.UTF_8), symbolFile);
  }

  private void upload(String path, File file) throws IOException {
    String address = System.getProperty(SERVICE_ADDRESS_PROPERTY);
    if(address == null || address.isEmpty()) {
      throw new IOException("The crash-reporting service address is not set: set the system property " + SERVICE_ADDRESS_PROPERTY);
    }
    URI uri = URI.create(address.replaceFirst("/+$", "") + "/" + path);
    HttpRequest request = HttpRequest.newBuilder(uri).header("User-Agent", clientInfo)
            .POST(HttpRequest.BodyPublishers.ofFile(file.toPath())).build();
    HttpResponse<String> response;
    try {
      // A new client for each upload; IOExceptions other than ConnectException pass to the caller
      // unchanged.
      response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    } catch (ConnectException e) {
      throw new IOException("Could not connect to the crash-reporting service at " + address, e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that catching InterruptedException cleared, so the calling
      // thread still sees it.
      Thread.currentThread().interrupt();
      throw new IOException("Upload of " + file + " was interrupted", e);
    }
    // Any status outside 200–299 fails the upload; for example, 500 / 100 is 5, so the message
    // names 500 and the URI.
    if(response.statusCode() / 100 != 2) {
      throw new IOException("The crash-reporting service answered " + response.statusCode() + " to the upload of " + file + " to " + uri);
    }
    logD("Uploaded " + file + " to " + uri);
  }
}
