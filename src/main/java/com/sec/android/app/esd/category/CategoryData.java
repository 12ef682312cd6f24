/*
 * Describes a category tree as an ORMLite table row: a generated integer key, a server-side id
 * string and the list of top-level nodes. Each Node carries names, image URLs, an id and its own
 * child list, so the tree nests to any depth. The list field is stored with DataType.SERIALIZABLE,
 * so the whole tree is Java-serialized into one column, which is why Node implements Serializable.
 */
package com.sec.android.app.esd.category;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable
public class CategoryData {

    @DatabaseField(columnName = "idFromESDTop")
    private String id;

    /**
     * Primary key that ORMLite fills in on insert; the server's own id is kept separately in the
     * idFromESDTop column.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int idee;

    /**
     * Writing the row serializes every nested Node, so any field added to Node must itself be
     * serializable or the write fails.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SerializableList<Node> nodes = null;// to make certain list serializable

    public SerializableList<Node> getNodes() {
        return nodes;
    }

    /**
     * The argument must really be a SerializableList at runtime; a list of any other class makes
     * this cast throw ClassCastException.
     */
    public void setNodes(List<Node> nodes) {
        this.nodes = (SerializableList) nodes;
    }

    public static class Node implements Serializable {

        private String facet_name;

        private String banner_iltn_url;

        private String card_iltn_url;

        private String card_img_url;

        private String banner_img_url;

        private String name;

        private String id;

        /**
         * Child nodes; an empty list marks a leaf, which the category screen handles differently
         * from a node that has children.
         */
        private SerializableList<Node> nodes = null;

        public String getFacet_name() {
            return facet_name;
        }

        public void setFacet_name(String facet_name) {
            this.facet_name = facet_name;
        }

        public String getBanner_iltn_url() {
            return banner_iltn_url;
        }

        public void setBanner_iltn_url(String banner_iltn_url) {
            this.banner_iltn_url = banner_iltn_url;
        }

        public String getCard_iltn_url() {
            return card_iltn_url;
        }

        public void setCard_iltn_url(String card_iltn_url) {
            this.card_iltn_url = card_iltn_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public SerializableList<Node> getNodes() {
            return nodes;
        }

        public void setNodes(SerializableList<Node> nodes) {
            this.nodes = nodes;
        }

        public String getCard_img_url() {
            return card_img_url;
        }

        public void setCard_img_url(String card_img_url) {
            this.card_img_url = card_img_url;
        }

        public String getBanner_img_url() {
            return banner_img_url;
        }

        public void setBanner_img_url(String banner_img_url) {
            this.banner_img_url = banner_img_url;
        }
    }
}
