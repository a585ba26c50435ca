/*
 * Splits a SELECT statement into its field list, FROM text, WHERE pieces, GROUP BY items and ORDER
 * BY items, and rebuilds SQL text from them. The constructor parses once. The Set methods can
 * replace any one part, and the Get and ToString methods reassemble the current parts, along with
 * optional text after "select" and after the whole statement. Some Set calls rebind the list
 * fields to new ArrayList objects, so a list taken earlier from GetFields, GetWhere, GetGroup or
 * GetOrder may stop reflecting later changes. Keywords are found case-insensitively, but the
 * pieces keep the original text.
 */
package com.minono.ru.sharedcode;

import java.util.ArrayList;
import java.util.Collections;

public class SQLObject {
    private String mSQLOrig;
    private String mSQLFrom;
    private String mPartBeforeFields;
    private String mPartAfterAll;

    private ArrayList<String> lSQLFields;
    private ArrayList<String> lSQLWhere;
    private ArrayList<String> lSQLOrder;
    private ArrayList<String> lSQLGroup;

    public SQLObject(String iSQL) {
        mSQLOrig = "";
        mSQLFrom = "";
        mPartBeforeFields = "";
        mPartAfterAll = "";
        lSQLFields = new ArrayList<>();
        lSQLWhere = new ArrayList<>();
        lSQLOrder = new ArrayList<>();
        lSQLGroup = new ArrayList<>();

        ParseSQL(iSQL);
    }

    public void ParseSQL(String iSQL) {
        // Semicolons become spaces, so a trailing ";" is never part of the last piece.
        mSQLOrig = iSQL.replace(';', ' ');

        // Найдем из
        int csub = 0;
        int npos = 0;
        // Counts the occurrences of " from " and leaves npos at the last one. Because the search
        // starts at 1, a match at index 0 is never counted.
        while (mSQLOrig.toLowerCase().indexOf(" from ", npos + 1) > 0) {
            npos = mSQLOrig.toLowerCase().indexOf(" from ", npos + 1);
            csub++;
        }
        if (csub == 1) {
            // npos moves from the leading space of " from " to its trailing space.
            npos = npos + 5;
        } else {
            // ищем правильные ФРОМ
            npos = 0;
            int nfrom = 0;
            while (mSQLOrig.toLowerCase().indexOf(" from ", nfrom + 1) > 0) {
                nfrom = mSQLOrig.toLowerCase().indexOf(" from ", nfrom + 1);

                String sub = mSQLOrig.substring(0, nfrom);
                csub = 0;
                int npos2 = 0;
                // When there are several FROMs, the last one whose preceding text has balanced
                // parentheses wins. In "select (select x from y) from t", the first FROM has one
                // unclosed "(" and is skipped.
                while (sub.indexOf('(', npos2 + 1) > 0) {
                    npos2 = sub.indexOf('(', npos2 + 1);
                    csub++;
                }
                npos2 = 0;
                while (sub.indexOf(')', npos2 + 1) > 0) {
                    npos2 = sub.indexOf(')', npos2 + 1);
                    csub--;
                }
                if (csub == 0) {
                    npos = nfrom + 5;
                }

            }
        }
        // проверяем наличие where, order, group
        String SQL2 = mSQLOrig.substring(npos);

        // For "select a, b from t where x=1", " from " is at 11 and npos is 16. The fields are
        // then text 6 to 12, " a, b ", trimmed to "a, b". SQL2 is " t where x=1", so WHERE becomes
        // " x=1" and FROM becomes " t ".
        csub = mSQLOrig.toLowerCase().indexOf("select");

        SetSQLFields(mSQLOrig.substring(csub + 6, npos - 4).trim());

        // SQL2 starts with the space after FROM, so a keyword never sits at 0 and a value above 0
        // means it is present. Only the first occurrence of each keyword is used. The keywords are
        // found in lower case, while the pieces keep the text's own case.
        int nwhere = SQL2.toLowerCase().indexOf("where");
        int norder = SQL2.toLowerCase().indexOf("order");
        int ngroup = SQL2.toLowerCase().indexOf("group");
        // The branches assume GROUP comes before ORDER whenever both are present, as SQL has it.
        if (nwhere > 0)
        {
            if (norder > 0) {
                // Each piece starts after its keyword: the five letters of "where", the eight of
                // "order by" and "group by".
                SetSQLWhere((SQL2.substring(nwhere + 5, (ngroup > 0 ? ngroup : norder))));
                if (ngroup > 0)
                {
                    SetSQLOrder(SQL2.substring(norder + 8));
                    SetSQLGroup(SQL2.substring(ngroup + 8, norder));
                } else {
                    SetSQLOrder(SQL2.substring(norder + 8));
                    lSQLGroup.clear();
                }
            } else {
                if (ngroup > 0) {
                    SetSQLGroup(SQL2.substring(ngroup + 8));
                    SetSQLWhere((SQL2.substring(nwhere + 5, (ngroup))));
                    lSQLOrder.clear();
                } else {
                    lSQLGroup.clear();
                    SetSQLWhere((SQL2.substring(nwhere + 5)));
                    lSQLOrder.clear();
                }
            }
            mSQLFrom = SQL2.substring(0, nwhere);
        } else {
            lSQLWhere.clear();
            if (norder > 0) {
                if (ngroup > 0) {
                    SetSQLOrder(SQL2.substring(norder + 8));
                    SetSQLGroup(SQL2.substring(ngroup + 8, norder));
                } else {
                    SetSQLOrder(SQL2.substring(norder + 8));
                    lSQLGroup.clear();
                }
                mSQLFrom = SQL2.substring(0, ngroup > 0 ? ngroup : norder);
            } else {
                if (ngroup > 0) {
                    SetSQLGroup(SQL2.substring(ngroup + 8));
                    lSQLOrder.clear();
                    mSQLFrom = SQL2.substring(0, ngroup);
                } else {
                    lSQLGroup.clear();
                    lSQLOrder.clear();
                    mSQLFrom = SQL2;
                }
            }
        }

    }

    public void clear() {
        mSQLOrig = "";
        mSQLFrom = "";
        mPartBeforeFields = "";
        mPartAfterAll = "";
        this.lSQLFields.clear();
        this.lSQLWhere.clear();
        this.lSQLOrder.clear();
        this.lSQLGroup.clear();
    }


    public ArrayList<String> GetFields() {
        return lSQLFields;
    }

    /**
     * Splits only at commas outside parentheses, so "a, max(b,c)" gives "a" and " max(b,c)".
     * Pieces keep their spaces. An empty piece between commas is kept, but a blank trailing piece
     * is not.
     */
    private ArrayList<String> StrToArr(String iSQL) {

        ArrayList<String> sql = new ArrayList<>();
        StringBuilder temp = new StringBuilder();
        int n = 0;
        while (iSQL.length() > 0) {
            if ((iSQL.charAt(0) == ',') && (n == 0)) {
                sql.add(temp.toString());
                temp = new StringBuilder();
            } else {
                if (iSQL.charAt(0) == '(') {
                    n = n + 1;
                } else if (iSQL.charAt(0) == ')') {
                    n = n - 1;
                }
                temp.append(iSQL.charAt(0));
            }
            iSQL = iSQL.substring(1);
        }
        if (temp.toString().trim().length() > 0) {
            sql.add(temp.toString());
        }

        return sql;

    }

    /**
     * Joins the items with commas and needs at least one item. GetSQLGroup and GetSQLOrder check
     * the size before calling it.
     */
    private String ArrToStr(ArrayList<String> iSQL) {
        StringBuilder sql = new StringBuilder();
        for (String item : iSQL) {
            sql.append(item).append(',');
        }
        return (sql.substring(0, sql.length() - 1));
    }

    public void SetSQLFields(String iSQL) {

        // Without parentheses, the list is refilled in place by a plain comma split, which drops
        // trailing empty strings. With parentheses, it is swapped for a new list from StrToArr.
        if (iSQL.indexOf('(') < 0) {
            lSQLFields.clear();
            Collections.addAll(lSQLFields, iSQL.split(","));
        } else {
            lSQLFields = StrToArr(iSQL);
        }
    }

    public void SetSQLWhere(String iSQL) {

        if (iSQL.indexOf('(') < 0) {
            lSQLWhere.clear();
            // The lookahead splits before each lowercase "and" or "or" and keeps the word, so "x=1
            // and y=2" gives "x=1 " and "and y=2". GetSQLWhere joins the pieces with no separator
            // to rebuild the text. With parentheses, the text is split only at top-level commas
            // instead.
            Collections.addAll(lSQLWhere, iSQL.split("(?=and|or)"));
        } else {
            lSQLWhere = StrToArr(iSQL);
        }
    }

    public void SetSQLGroup(String iSQL) {
        if (iSQL.indexOf('(') < 0) {
            lSQLGroup.clear();
            Collections.addAll(lSQLGroup, iSQL.split(","));
        } else {
            lSQLGroup = StrToArr(iSQL);
        }
    }

    public void SetSQLOrder(String iSQL) {
        if (iSQL.indexOf('(') < 0) {
            lSQLOrder.clear();
            Collections.addAll(lSQLOrder, iSQL.split(","));
        } else {
            lSQLOrder = StrToArr(iSQL);
        }
    }


    /** Regular field functions **/

    public String GetSQLFields() {
        return this.ArrToStr(lSQLFields);
    }

    /**
     * Builds a select list of quoted literals. Items are trimmed and lowercased before they are
     * compared with iIDName, so iIDName must be lowercase to match.
     */
    public String GetMetaSQLFields(String iIDName) {
        // For fields "id" and "name" with iIDName "id", the result is "'id' as ID, 'name' as
        // name". The final character, here a trailing comma, is dropped.
        StringBuilder sql = new StringBuilder();

        for (String item : lSQLFields) {
            if (item.trim().toLowerCase().equals(iIDName)) { //если поле равно ид
                sql.append("'" + iIDName + "' as ID, ");
            } else {
                // Any item whose lowercase text contains "as" is copied unchanged.
                if (item.toLowerCase().contains("as")) { //если есть алиас, то ничего не меняем
                    sql.append(item + ", ");
                } else {
                    sql.append("'" + item + "' as " + item + ",");
                }
            }
        }

        return sql.substring(0, sql.length() - 1);
    }

    public String GetSQLWhere() {
        if (this.lSQLWhere.size() > 0) {
            return " where " + String.join("", lSQLWhere);
        } else {
            return "";
        }
    }

    public String GetSQLGroup() {
        if (this.lSQLGroup.size() > 0) {
            return " group by " + ArrToStr(lSQLGroup);
        } else {
            return "";
        }
    }

    public String GetSQLOrder() {
        if (this.lSQLOrder.size() > 0) {
            return " order by " + ArrToStr(lSQLOrder);
        } else {
            return "";
        }
    }

    public ArrayList<String> GetWhere() {
        return this.lSQLWhere;
    }

    public ArrayList<String> GetOrder() {
        return this.lSQLOrder;
    }

    public ArrayList<String> GetGroup() {
        return this.lSQLGroup;
    }

    public String GetFrom() {
        return mSQLFrom;
    }


    public void SetPartBeforeFields(String iPart) {
        mPartBeforeFields = iPart;
    }

    public void SetPartAfterAll(String iPart) {
        mPartAfterAll = iPart;
    }

    public String ToString() {
        // Parts are joined with single spaces, so an empty part leaves extra spaces but no missing
        // keyword, because the optional clauses add their own keywords.
        return "select " + mPartBeforeFields + " " + this.GetSQLFields() + " from " + mSQLFrom + " " + GetSQLWhere() + " " + GetSQLGroup() + " " + GetSQLOrder() + " " + mPartAfterAll + ";";
    }

    public String ToStringAfterTable() {
        // Gives the statement from WHERE onward, without the select list or FROM text.
        return GetSQLWhere() + " " + GetSQLGroup() + " " + GetSQLOrder() + " " + mPartAfterAll + ";";
    }

    public String ToStringClearRequest() {
        // Leaves out WHERE, GROUP BY, ORDER BY, the trailing part and the semicolon.
        return "select " + mPartBeforeFields + " " + this.GetSQLFields() + " from " + mSQLFrom;
    }
}
