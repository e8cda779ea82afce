/*
 * Watches an input directory for task files and turns each into a queued lstcp job whose output
 * goes to a same-named file in the output directory. The main thread polls the directory forever,
 * reading the first line of each file as space-separated arguments and deleting the file
 * afterwards. A fixed set of worker threads shares one TaskList, takes tasks in arrival order,
 * runs Lstcp with a FileOutputStream on the task's output file, and sleeps POLL_TIME whenever the
 * queue is empty.
 */
package org.quasara.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.quasara.net.SocketConnectionPool;
import org.quasara.util.Display;
import org.quasara.util.Log;

/**
 * this class is the daemon for the lstcp file tranfer tool
 */
public class LstcpDaemon {
    /**
     * Replaced by the optional third argument; it has to be set before startWorkerThreads reads
     * it.
     */
    private static int WORKER_THREAD_COUNT = 5;
    /**
     * Milliseconds, used both for the empty-directory poll and for idle workers.
     */
    private static final long POLL_TIME = 1000;

    public static void main(String[] args) {

        try {
            if (args.length < 2) {
                Display.showError("Arguments needed: input_dir output_dir thread_count");
            }
            // Canonical paths resolve relative and ".." parts; the IOException this can throw is
            // caught below.
            File inputdir = new File(args[0]).getCanonicalFile();
            File outputdir = new File(args[1]).getCanonicalFile();

            if (args.length >= 3) {
                // A non-numeric count throws NumberFormatException, which the outer catch reports
                // with the directory message.
                WORKER_THREAD_COUNT = Integer.parseInt(args[2]);
            }

            if (inputdir.isDirectory() && outputdir.isDirectory()) {
                LstcpDaemon daemon = new LstcpDaemon();
                // TaskList is an inner class, so it needs a daemon instance to be created.
                TaskList tasklist = daemon.new TaskList();
                // Workers start before polling begins so tasks are consumed as soon as they are
                // queued.
                startWorkerThreads(tasklist);

                daemon.run(inputdir, outputdir, tasklist);
            } else {
                Display.showError("Must be called with a valid input directory and output directory");
            }

        } catch (Exception e) {
            Display.showError("Must be called with a valid input directory and output directory");
            e.printStackTrace();
        }
        // run's loop has no exit, so this is reached only after a setup failure or when an
        // unchecked exception escapes run.
        SocketConnectionPool.getPool().closeConnections();

    }

    private static void startWorkerThreads(TaskList tasklist) {
        for(int i = 0; i < WORKER_THREAD_COUNT; i++) {
            // Threads are named "Worker 0", "Worker 1" and so on; report writes these names into
            // the log.
            new Thread(new TaskThread(tasklist),"Worker "+Integer.toString(i)).start();
        }
    }

    private void run(File inputdir, File outputdir, TaskList tasklist) {
        while (true) {
            try {
                // findTasks blocks inside dirList until the directory holds at least one entry, so
                // this loop does not spin on an empty directory.
                findTasks(inputdir, outputdir, tasklist);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    

    private void findTasks(File inputdir, File outputdir, TaskList tl) throws IOException {
        for (File f : dirList(inputdir)) {
            // If reading a file throws, finally still deletes it and the exception ends this pass;
            // run calls again and the next listing picks up the remaining files.
            try {
                String[] args = getOptions(f);
                // For example input file job1 yields outputdir/job1.
                File of = new File(outputdir.getPath()+File.separator+f.getName());
                tl.addTask(new Task(args, of));
            } finally {
                // Deleting the task file keeps the same file from being queued again on the next
                // poll.
                f.delete();
            }
        }
    }

    private String[] getOptions(File f) throws IOException {
        String res[] = null;
        FileReader fr = new FileReader(f);

        try {
            BufferedReader br = new BufferedReader(fr);
            // Only the first line is used; split(" ") keeps empty strings between adjacent spaces,
            // so "a b  c" gives a, b, "", c.
            String line = br.readLine();
            if (line == null) {
                throw new IOException("Empty task file " + f);
            }
            res = line.split(" ");
        } finally {
            fr.close();
        }
        return res;
    }

    private File[] dirList(File dir) {
        // poll while there are no files in the directory
        while (dir.listFiles().length == 0) {
            trySleep(POLL_TIME);
        }
        // Lists again rather than reusing the poll result, so files that arrived in between are
        // included.
        return dir.listFiles();
    }

    protected static void trySleep(long duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            // An interrupted sleep just ends early and the caller keeps polling.
            e.printStackTrace();
        }
    }

    // add each new file here
    private class Task {
        private final String[] arguments;
        private final File outputfile;

        public Task(String[] arguments, File outputfile) {
            this.arguments = arguments;
            this.outputfile = outputfile;
        }

        public String[] getArguments() {
            return arguments;
        }

        public File getOutputFile() {
            return outputfile;
        }
    }

    /**
     * Shared FIFO queue between the polling thread and all workers.
     */
    protected class TaskList {
        // use vector since we'll need thread safety...
        private final Vector<Task> tasks = new Vector<Task>();

        public Task getTask() {
            // Synchronizing on the TaskList makes the size check and the removal one step, so two
            // workers cannot both pass the check for the last task; null means the queue was
            // empty.
            synchronized(this) {
                if(tasks.size() > 0)
                    return tasks.remove(0);
            }

            return null;
        }

        public void addTask(Task task) {
            synchronized(this) {
                tasks.add(task);
            }
        }
    }

    private static class TaskThread implements Runnable {
        private final TaskList tasks;

        public TaskThread(TaskList tasks) {
            this.tasks = tasks;
        }

        public void run() {
            while (true) {
                Task t = tasks.getTask();
                if(t != null) {
                    FileOutputStream output = null;
                    try {
                        report("starting", t);
                        output = new FileOutputStream(t.getOutputFile());
                        // Each task gets its own Lstcp so its output goes only to that task's
                        // file.
                        RawLstcp lstcp = new Lstcp(output);
                        lstcp.run(t.getArguments());
                        report("finished", t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // The stream is null when opening the output file failed, and then
                            // there is nothing to close.
                            if(output != null)
                                output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    trySleep(POLL_TIME);
                }
            }
        }

        private void report(String msg, Task t) {
            // Produces, for example, "starting: job1: Worker 2\t-x y " with each argument followed
            // by a space.
            StringBuffer message = new StringBuffer(msg+": "+t.getOutputFile().getName()+": "+Thread.currentThread().getName()+"\t");
            for(String s : t.getArguments()) {
                message.append(s + " ");
            }
            Log.info(message);
        }
    }
}
