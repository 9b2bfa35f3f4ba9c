-- Tables that Procesos.Importar and the Datos beans read and write.

CREATE TABLE aco_empresas (
    id_empresa     INT          NOT NULL PRIMARY KEY,
    nombre_empresa VARCHAR(100) NOT NULL,
    activo         CHAR(1)      NOT NULL
);

CREATE TABLE aco_cuentas (
    ID_EMPRESA    INT         NOT NULL,
    ID_CUENTA     VARCHAR(20) NOT NULL,
    ACTIVO        CHAR(1)     NOT NULL,
    PERMITIR_SUMA CHAR(1)     NOT NULL,
    PRIMARY KEY (ID_EMPRESA, ID_CUENTA)
);

CREATE TABLE aco_partidas (
    ID_EMPRESA      INT          NOT NULL,
    ID_PARTIDA      VARCHAR(20)  NOT NULL,
    ID_TIPO_PARTIDA VARCHAR(2)   NOT NULL,
    MES_CONTABLE    VARCHAR(10)  NOT NULL,
    FECHA_DOCUMENTO VARCHAR(20),
    FECHA_INGRESO   VARCHAR(20),
    CONCEPTO        VARCHAR(500),
    NUM_DOCUMENTO   VARCHAR(20),
    PRIMARY KEY (ID_EMPRESA, ID_TIPO_PARTIDA, MES_CONTABLE, ID_PARTIDA)
);

CREATE TABLE aco_partidas_detalle (
    ID_EMPRESA      INT          NOT NULL,
    ID_PARTIDA      VARCHAR(20)  NOT NULL,
    MES_CONTABLE    VARCHAR(10),
    ID_TIPO_PARTIDA VARCHAR(2)   NOT NULL,
    ID_CUENTA       VARCHAR(20),
    COMENTARIO      VARCHAR(1000),
    DEBE            DECIMAL(15,2) NOT NULL,
    HABER           DECIMAL(15,2) NOT NULL
);
