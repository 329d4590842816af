package dordaNex;

import java.util.ArrayList;
import java.util.List;

/**
 * The Missing MetaData Report: the events and connections that lack a description, links or tags,
 * each with what it lacks.
 */
class ReportMissing extends ReportSummary {
    private static final long serialVersionUID = 1L;

    ReportMissing(cdGUI mainGUI) {
        super(mainGUI, "Missing MetaData Report");
    }

    @Override
    String buildPage() {
        ArrayList<CommonData> tmpItems = items();
        int tmpNoEvents = mainGUI.getInput().getEventData().getTotalNumberOfEvents();
        return page("Missing MetaData Report", sectionLink("Events") + sectionLink("Connections"),
                Utils.makeH2("Events") + lacking(tmpItems.subList(0, tmpNoEvents))
                + Utils.makeH2("Connections") + lacking(tmpItems.subList(tmpNoEvents, tmpItems.size())));
    }

    // One line for each item that lacks something
    private static String lacking(List<CommonData> items) {
        String result = "";
        for (CommonData item : items) {
            String tmpLacks = "";
            if (item.getDescription().isBlank()) tmpLacks += ", description";
            if (item.getLinks().isEmpty()) tmpLacks += ", links";
            if (item.getTags().isEmpty()) tmpLacks += ", tags";
            if (!tmpLacks.isEmpty()) result += Utils.makeP(toHTML(label(item)) + " - no " + tmpLacks.substring(2));
        }
        return result.isEmpty() ? Utils.makeP("none") : result;
    }
}
