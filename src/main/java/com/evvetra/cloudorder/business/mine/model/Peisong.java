/*
 * Groups the service-area types as two inner classes: a City carrying its list of Code entries,
 * each with a check flag for selection. Peisong itself has no fields and serves only as the
 * enclosing type. Both inner classes are non-static, so each instance holds a reference to an
 * enclosing Peisong; creating one needs an outer instance, and serializing one also writes that
 * outer object.
 */
package com.evvetra.cloudorder.business.mine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 配送区域：城市(City)及其下属区县(Code)
 */
public class Peisong implements Serializable {

    public class City implements Serializable {
        private String city;
        private String aid;
        private String pid;
        /**
         * Kept as the string "1" or "0", so compare with equals.
         */
        private String all;// 1 全市  0 部分区县
        /**
         * Selection flag kept apart from the data fields; City's toString leaves it out.
         */
        private boolean check;
        /**
         * Public and created empty, so callers add Code entries directly and never meet a null
         * list.
         */
        public List<Code> code = new ArrayList<>();

        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
        public String getAid() { return aid; }
        public void setAid(String aid) { this.aid = aid; }
        public String getPid() { return pid; }
        public void setPid(String pid) { this.pid = pid; }
        public String getAll() { return all; }
        public void setAll(String all) { this.all = all; }
        public boolean isCheck() { return check; }
        public void setCheck(boolean check) { this.check = check; }

        @Override
        public String toString() {
            return "City{aid=" + aid + ", city=" + city + ", all=" + all + "}";
        }
    }

    public class Code implements Serializable {
        private String area;
        private String aid;
        private String cid;
        private String pid;
        private boolean check;

        public String getArea() { return area; }
        public void setArea(String area) { this.area = area; }
        public String getAid() { return aid; }
        public void setAid(String aid) { this.aid = aid; }
        public String getCid() { return cid; }
        public void setCid(String cid) { this.cid = cid; }
        public String getPid() { return pid; }
        public void setPid(String pid) { this.pid = pid; }
        public boolean isCheck() { return check; }
        public void setCheck(boolean check) { this.check = check; }

        @Override
        public String toString() {
            // Unlike City, this includes the check flag, so logged output shows which areas are
            // selected.
            return "Code{aid=" + aid + ", area=" + area + ", check=" + check + "}";
        }
    }
}
