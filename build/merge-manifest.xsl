<?xml version="1.0" encoding="UTF-8"?>
<!-- Merges the SDK's manifest into the game's for Robolectric, as an app build's manifest merger
     would: the SDK's permissions and queries go under <manifest>, its components first under
     <application>, and ${applicationId} becomes the game's package. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="library"/>
    <xsl:variable name="lib" select="document($library)/manifest"/>
    <xsl:variable name="package" select="/manifest/@package"/>

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="/manifest">
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:copy-of select="$lib/uses-permission|$lib/queries"/>
            <xsl:apply-templates select="node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="/manifest/application">
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:apply-templates select="$lib/application/*"/>
            <xsl:apply-templates select="node()"/>
        </xsl:copy>
    </xsl:template>
    <xsl:template match="@*[contains(., '${applicationId}')]">
        <xsl:attribute name="{name()}" namespace="{namespace-uri()}">
            <xsl:value-of select="concat(substring-before(., '${applicationId}'), $package, substring-after(., '${applicationId}'))"/>
        </xsl:attribute>
    </xsl:template>
</xsl:stylesheet>
