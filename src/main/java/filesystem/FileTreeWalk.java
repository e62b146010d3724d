/*
 * Lazy sequence of files rooted at a start path, where the direction picks whether a directory is
 * handed out before or after its children. Each iterator seeds a stack with one node for the
 * start: a directory node of the chosen order, a leaf node for a regular file, or nothing for any
 * other path. Every node hands out files one at a time through nextFile and returns null once it
 * has none left. Directory listings are read only when first needed, not at construction.
 */
package filesystem;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

import app.settings3.InvalidDirectionException;
import app.util.WalkIterator;

import encoding.JsonBuilder;

import runtime.Intrinsics;

import sequences.Sequence;

import support.BitFlags;

public final class FileTreeWalk implements Sequence<File> {
  public final File start;
  public final int direction;
  public final int maxDepth;
  
  public FileTreeWalk (File start, int direction) {
    Intrinsics.checkNotNullParameter (start, "start");
    JsonBuilder.checkNotNull (direction, "direction");
    this.start = start;
    this.direction = direction;
    this.maxDepth = Integer.MAX_VALUE;
  }

  @Override
  public Iterator<File> iterator() {
    // Each call builds a new iterator with its own stack, so iterations never share progress.
    return (Iterator)(new FileTreeWalk.FileTreeIterator());
  }

  public abstract static class FileNode {
    public final File file;

    public FileNode(File file) {
      this.file = file;
    }

    /**
     * Returns the next file this node owns, or null once the node is exhausted.
     */
    public abstract File nextFile();
  }

  public abstract static class DirectoryNode extends FileTreeWalk.FileNode {
    public DirectoryNode(File rootDir) {
      super(rootDir);
    }
  }

  public final class FileTreeIterator extends WalkIterator<File> {
    /**
     * Holds the nodes still being walked, newest on top.
     */
    public final ArrayDeque<FileTreeWalk.FileNode> stack = new ArrayDeque<>();

      public final DirectoryNode createNode(File rootDir) {
         DirectoryNode node;
         // Ordinal 0 gives pre-order, ordinal 1 post-order, and any other ordinal throws.
         int ordinal = BitFlags.ordinal(FileTreeWalk.this.direction);
         if (ordinal != 0) {
            if (ordinal != 1) {
               throw new InvalidDirectionException(4);
            }
            node = new PostOrderDirNode(rootDir);
         } else {
            node = new PreOrderDirNode(rootDir);
         }

         return node;
      }

        public FileTreeIterator() {
            // A path that does not exist is neither a directory nor a file and lands in the last
            // branch.
            if (FileTreeWalk.this.start.isDirectory()) {
                this.stack.push(this.createNode(FileTreeWalk.this.start));
            } else if (FileTreeWalk.this.start.isFile()) {
                this.stack.push(new FileTreeWalk.FileTreeIterator.FileLeafNode(FileTreeWalk.this.start));
            } else {
                // nothing to walk, so the iterator starts out finished
                super.state = 3;
            }

        }

        /**
         * Yields its single file exactly once, then null on every later call.
         */
        public final class FileLeafNode extends FileTreeWalk.FileNode {
            public boolean visited;

            public FileLeafNode(File rootFile) {
                super(rootFile);
                Intrinsics.checkNotNullParameter(rootFile, "rootFile");
            }

            @Override
            public File nextFile() {
                if (this.visited) {
                    return null;
                } else {
                    this.visited = true;
                    return this.file;
                }
            }
        }

        /**
         * Example: directory d holding a and b yields a, b, d, then null; if listing fails it
         * yields d, then null.
         */
        public final class PostOrderDirNode extends DirectoryNode {
            public boolean rootVisited;
            public File[] children;
            public int childIndex;
            public boolean listFailed;

            public PostOrderDirNode(File rootDir) {
                super(rootDir);
                Intrinsics.checkNotNullParameter(rootDir, "rootDir");
            }

            @Override
            public File nextFile() {
                // listFailed stops listFiles from being retried after it returned null.
                if (!this.listFailed && this.children == null) {
                    this.children = this.file.listFiles();
                    if (this.children == null) {
                        this.listFailed = true;
                    }
                }

                File[] files = this.children;
                if (files != null && this.childIndex < files.length) {
                    Intrinsics.checkNotNull(files);
                    return files[this.childIndex++];
                }

                // children first, the directory itself last
                if (!this.rootVisited) {
                    this.rootVisited = true;
                    return this.file;
                }
                return null;
            }
        }

        /**
         * Example: directory d holding a and b yields d, a, b, then null; an empty directory
         * yields d, then null.
         */
        public final class PreOrderDirNode extends DirectoryNode {
            public boolean rootVisited;
            public File[] children;
            public int childIndex;

            public PreOrderDirNode(File rootDir) {
                super(rootDir);
                Intrinsics.checkNotNullParameter(rootDir, "rootDir");
            }

            @Override
            public File nextFile() {
                // the directory itself first, then its children
                if (!this.rootVisited) {
                    this.rootVisited = true;
                    return this.file;
                }

                File[] files = this.children;
                // Once every child has been handed out, further calls return null without listing
                // again.
                if (files != null && this.childIndex >= files.length) {
                    return null;
                }

                if (files == null) {
                    this.children = this.file.listFiles();
                    File[] listed = this.children;
                    if (listed == null || listed.length == 0) {
                        return null;
                    }
                }

                File[] current = this.children;
                Intrinsics.checkNotNull(current);
                return current[this.childIndex++];
            }
        }
    }
}
