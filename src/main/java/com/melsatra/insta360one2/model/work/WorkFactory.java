/*
 * Resolves local ids to IWork objects by searching FileManager's OneWork list first and
 * SampleManager's sample list second.
 */
package com.melsatra.insta360one2.model.work;

import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkFactory {

    /**
     * Keeps the input order and drops unmatched ids. Example: ids (7, 9) with only 9 known give
     * [work 9]. A repeated id gives repeated entries. When an id matches both lists, the Sample
     * wins here because its loop runs last and overwrites the slot.
     */
    public static List<IWork> get(int... localIds) {
        List<IWork> workList = new ArrayList<>(localIds.length);
        for (int i = 0; i < localIds.length; i++) {
            workList.add(null);
        }

        // get all the index related work
        List<OneWork> allOneWorkList = FileManager.getInstance().getAllOneWorkList();
        for (int i = 0; i < localIds.length; i++) {
            for (OneWork n : allOneWorkList) {
                if (n.getId() == localIds[i]) {
                    workList.set(i, n);
                }
            }

            List<Sample> allSampleList = SampleManager.getInstance().getAllSampleList();
            for (Sample n : allSampleList) {
                if (n.getId() == localIds[i]) {
                    workList.set(i, n);
                }
            }
        }

        // remove the works that are null
        Iterator<IWork> iterator = workList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                iterator.remove();
            }
        }
        return workList;
    }

    /**
     * Returns the first match, checking OneWork objects before samples, so on an id clash the
     * OneWork wins, unlike the varargs form; null when nothing matches.
     */
    public static IWork get(int localId) {
        List<OneWork> allOneWorkList = FileManager.getInstance().getAllOneWorkList();
        for (OneWork n : allOneWorkList) {
            if (n.getId() == localId) {
                return n;
            }
        }

        List<Sample> allSampleList = SampleManager.getInstance().getAllSampleList();
        for (Sample n : allSampleList) {
            if (n.getId() == localId) {
                return n;
            }
        }

        return null;
    }
}
