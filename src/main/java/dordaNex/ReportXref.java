/*
 * Builds the Cross-Reference page in two sections that link into each other: each item under a
 * heading carrying its anchor, with its tags, then each master tag under the anchor "tag" plus its
 * index, with links to the items that carry it. ReportSummary's constructor calls this override
 * after it has set mainGUI.
 */
package dordaNex;

/**
 * The Cross-Reference Report: the tags of each item, and the items of each tag of the master list.
 */
class ReportXref extends ReportSummary {
    private static final long serialVersionUID = 1L;

    ReportXref(cdGUI mainGUI) {
        super(mainGUI, "Cross-Reference Report");
    }

    @Override
    String buildPage() {
        TagList tmpTags = mainGUI.getMasterTags();
        String contents = sectionLink("Tags of Items") + sectionLink("Items of Tags");
        String body = Utils.makeH2("Tags of Items");
        for (CommonData item : items()) {
            String tmpLine = "";
            for (String tmpTag : item.getTags()) {
                // A tag absent from the master list is shown as escaped text without a link; with
                // master tags ["peace", "war"], "war" links to tag1.
                int tmpIdx = tmpTags.getTags().indexOf(tmpTag);
                tmpLine += (tmpLine.isEmpty() ? "" : ", ") + ((tmpIdx < 0) ? toHTML(tmpTag) : Utils.makeIntLink("tag" + tmpIdx, tmpTag));
            }
            body += Utils.makeH4(Utils.makeCnAnchor(anchor(item), label(item))) + Utils.makePindent(tmpLine.isEmpty() ? "no tags" : tmpLine);
        }
        body += Utils.makeH2("Items of Tags");
        for (int i = 0; i < tmpTags.getSize(); i++) {
            contents += Utils.makePindent(Utils.makeIntLink("tag" + i, tmpTags.getTag(i)));
            String tmpLine = "";
            for (CommonData item : items()) {
                if (item.getTags().contains(tmpTags.getTag(i))) tmpLine += Utils.makePindent(Utils.makeIntLink(anchor(item), label(item)));
            }
            body += Utils.makeH4(Utils.makeCnAnchor("tag" + i, tmpTags.getTag(i))) + (tmpLine.isEmpty() ? Utils.makePindent("no items") : tmpLine);
        }
        return page("Cross-Reference Report", contents, body);
    }
}
