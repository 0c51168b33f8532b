package cn.dranevex.mobileoa.protocol.enums;

/**
 * The three todo tabs. The index is the status the server filters by; "100" selects the list of
 * todos the user started (getDoneMineList).
 */
public enum TodoStatus {
    UNAPPROVE("待审批", "0"), APPROVE("已审批", "1"), MINE("已发起", "100");

    private final String name;
    private final String index;

    TodoStatus(String name, String index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }
}
