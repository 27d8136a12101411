/*
 * Keeps task executions in a concurrent map keyed by each execution's name, so adding under a name
 * already present replaces the earlier execution.
 */
package galnofen.android.core.task;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The task runner's tasks by name; iterating tolerates removal. */
public class Tasklist {
    private final Map<String, TaskExecution> executions = new ConcurrentHashMap<String, TaskExecution>();

    public void add(TaskExecution execution) {
        executions.put(execution.getName(), execution);
    }

    public TaskExecution get(String name) {
        return executions.get(name);
    }

    /**
     * Returns the removed execution's task, or null when no execution had that name.
     */
    public Task remove(String name) {
        TaskExecution execution = executions.remove(name);
        return execution != null ? execution.getTask() : null;
    }

    public void remove(TaskExecution execution) {
        // Removes the entry only while the name still maps to this very execution, so a newer one
        // added under the same name stays.
        executions.remove(execution.getName(), execution);
    }

    public Iterator<TaskExecution> iterator() {
        // The ConcurrentHashMap iterator never throws ConcurrentModificationException; it may or
        // may not show changes made during iteration.
        return executions.values().iterator();
    }
}
