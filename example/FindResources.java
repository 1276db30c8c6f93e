import java.util.List;

import com.cyroza.DirResourceFinder;
import com.cyroza.FileResource;

//Searches a class path directory for files by name pattern and prints what it finds.
//Usage: java -cp target/dir-resource-finder-1.0.0.jar:<folders and jars> example/FindResources.java DIR PATTERN
public class FindResources {

	public static void main(String[] args) throws Exception {
		List<FileResource> found = new DirResourceFinder(args[1])
				.searchFileInDir(args[0]);
		if (found == null) {
			System.out.println("The class path has no directory " + args[0]);
			return;
		}
		for (FileResource fr : found) {
			System.out.println(fr.getUrl() + " (folder " + fr.getDirName() + ")");
			System.out.println(fr.getFileContent());
		}
	}

}
